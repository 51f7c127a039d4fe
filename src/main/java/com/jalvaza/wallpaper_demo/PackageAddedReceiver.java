/*
 * Reacts to a package-installed broadcast by looking for the new package name in the activity's
 * recommendList and appList. A match in the recommend list refreshes the recommend views. A match
 * in the app list moves that entry to the end and refreshes the list views.
 */
package com.jalvaza.wallpaper_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevio.livewallpapersetting.model.AppResource;

class PackageAddedReceiver extends BroadcastReceiver {

  final MainActivity activity;

  PackageAddedReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String packageName;
    AppResource app;
    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      // For package broadcasts the data URI has the form package:name, so the scheme-specific part
      // is the bare package name.
      packageName = intent.getData().getSchemeSpecificPart();
      if (this.activity.recommendList != null) {
        for (int i = 0; i < this.activity.recommendList.size(); i++) {
          if (this.activity.recommendList.get(i).package_name.equals(packageName)) {
            this.activity.refreshRecommendViews();
            // One refresh covers any number of matches, so the search stops at the first.
            break;
          }
        }
      }
      if (this.activity.appList != null) {
        // move the newly installed app to the end of the list
        for (int j = 0; j < this.activity.appList.size(); j++) {
          if (this.activity.appList.get(j).package_name.equals(packageName)) {
            app = this.activity.appList.remove(j);
            this.activity.appList.add(app);
            this.activity.refreshListViews();
            // Returns at once because the list was just reordered, and continuing the loop would
            // skip or revisit entries.
            return;
          }
        }
      }
    }
  }

}
