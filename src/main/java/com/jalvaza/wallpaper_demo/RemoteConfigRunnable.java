/*
 * Reports this app's package name to the server's report address through NetworkHelper, on
 * whatever thread runs it.
 */
package com.jalvaza.wallpaper_demo;

import com.lanvevio.livewallpapersetting.NetworkHelper;
import com.lanvevio.livewallpapersetting.ServerConfig;

class RemoteConfigRunnable implements Runnable {
  final MainActivity activity;
  
  
  RemoteConfigRunnable(MainActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    NetworkHelper.sendPackageInfo(activity, ServerConfig.REPORT_URL, ServerConfig.REPORT_PARAM, activity.getPackageName());
  }

}
