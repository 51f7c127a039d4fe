/*
 * Reads the status that ResourceLoader posts in arg1. On LOAD_SUCCESS it lets the activity take in
 * the new data and then refreshes its views, while failures are dropped.
 */
package com.jalvaza.wallpaper_demo;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {

  final MainActivity activity;

  LoadHandler(MainActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    int status = msg.arg1;
    if (status == MainActivity.LOAD_FAILED)
      return;
    if (status == MainActivity.LOAD_SUCCESS) {
      this.activity.onDataLoaded();
      this.activity.refreshViews();
    }
  }

}
