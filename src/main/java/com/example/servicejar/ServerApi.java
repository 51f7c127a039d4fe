/*
 * Builds ad server requests. FloatIconAdApi makes the APK download URL for an ad id, with the
 * common device parameters in its query string. DPlanAdApi packs a statistics event into a map and
 * hands it to ApiFactory.tongji.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class ServerApi {

    public static class FloatIconAdApi {

        public static String getAppDownloadUrl(Context context, String adId) {
            // For adId 42 the path ends in /download/42.apk, followed by "?" and the imei,
            // channel, version and sdk parameters.
            return FinalHttp.getUrlWithQueryString("http://ads.example/client/v2/download/" + adId + ".apk", getAjaxParams(context));
        }

        /** the parameters common to the ad server's requests */
        public static AjaxParams getAjaxParams(Context context) {
            AjaxParams params = new AjaxParams();
            // getImei never returns null; it falls back to ANDROID_ID or an empty string.
            params.put("imei", ServiceHelper.getImei(context));
            params.put("channel", AppConstants.channelId);
            params.put("version", CoreService.version);
            params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            return params;
        }
    }

    public static class DPlanAdApi {

        public static void tongji(Context context, int type, String packageName, int src) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", String.valueOf(type));
            map.put("p", packageName);
            map.put("src", String.valueOf(src));
            ApiFactory.tongji(context, map);
        }
    }
}
