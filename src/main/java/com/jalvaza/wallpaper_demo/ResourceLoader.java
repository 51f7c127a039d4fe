/*
 * Fetches the resource JSON from the server and parses it with Gson. The recommend, app and ad
 * lists and the title are copied onto the activity. It then sends the activity's handler a message
 * whose arg1 is LOAD_SUCCESS or LOAD_FAILED, which LoadHandler reads.
 */
package com.jalvaza.wallpaper_demo;

import android.os.Message;

import com.lanvevio.livewallpapersetting.NetworkHelper;
import com.lanvevio.livewallpapersetting.ServerConfig;
import com.lanvevio.livewallpapersetting.model.ResourceList;

class ResourceLoader implements Runnable {

  final MainActivity activity;

  ResourceLoader(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    String json = NetworkHelper.requestData(this.activity, ServerConfig.RESOURCE_URL, 10, 1, 0);
    Message msg = new Message();
    if (json != null) {
      try {
        ResourceList result = new com.google.gson.Gson()
            .fromJson(json, ResourceList.class);
        this.activity.recommendList = result.redata;
        this.activity.appList = result.listdata;
        this.activity.adList = result.addata;
        this.activity.title = result.title;

        msg.arg1 = MainActivity.LOAD_SUCCESS;
      } catch (Exception e) {
        msg.arg1 = MainActivity.LOAD_FAILED;
      }
    } else {
      msg.arg1 = MainActivity.LOAD_FAILED;
    }
    this.activity.handler.sendMessage(msg);
  }

}
