package com.jalvaza.wallpaper_demo;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {

  final MainActivity activity;

  LoadHandler(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * arg1 carries the load status and arg2 is not used. On failure nothing changes. On success the
   * data step runs before the views are redrawn.
   */
  public void handleMessage(Message paramMessage) {
    int i = paramMessage.arg1;
    int j = paramMessage.arg2;
    if (i == MainActivity.LOAD_FAILED)
      return;
    if (i == MainActivity.LOAD_SUCCESS) {
      this.activity.onDataLoaded();
      this.activity.refreshViews();
    }
  }

}
