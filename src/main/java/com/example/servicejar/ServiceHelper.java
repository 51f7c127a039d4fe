/*
 * Starts the ad service and talks to the ad server. initService records the network type, device
 * id and model in AppConstants and starts CoreService. It also stores the server's default app
 * list as a string in the service_cache preferences file, which readCache returns later.
 * sendReport turns any map into the query parameters of one GET to the report URL and ignores the
 * reply.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ServiceHelper {

	public static final String ACTION_START_DOWNLOAD = "com.example.servicejar.ACTION_START_DOWNLOAD";
	public static final String ACTION_CLOSE = "com.example.servicejar.ACTION_CLOSE";
	public static final String CACHE_DEFAULT_KEY = "default_apps";
	private static final String CACHE_NAME = "service_cache";
	private static final String REPORT_URL = "http://ads.example/client/v2/report";
	private static final String DEFAULT_APPS_URL = "http://ads.example/client/v2/defaultApps";

	/**
	 * Fills AppConstants, starts CoreService and caches the default app list of the ad server.
	 */
	public static void initService(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getType gives the connectivity type constant of the active network; -1 stands for no
		// connected network.
		AppConstants.networkType = info != null && info.isConnected() ? info.getType() : -1;
		AppConstants.imei = getImei(ctx);
		AppConstants.deviceExtra = Build.MODEL;
		ctx.startService(new Intent(ctx, CoreService.class));

		// The callback may run after ctx is gone, so it keeps the application context.
		final Context appContext = ctx.getApplicationContext();
		AjaxParams params = new AjaxParams();
		params.put("p", ctx.getPackageName());
		new FinalHttp().get(DEFAULT_APPS_URL, params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				// The cast expects the response as a String; until it arrives, readCache returns
				// null for this key.
				appContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(CACHE_DEFAULT_KEY, (String) t).commit();
			}
		});
	}

	public static Object readCache(String key, Context ctx) {
		// Returns whatever type was stored, or null when the key is absent.
		return ctx.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getAll().get(key);
	}

	public static String getImei(Context ctx) {
		try {
			// getDeviceId throws SecurityException when the phone-state permission is missing, or
			// it may return null; both cases fall through to ANDROID_ID.
			String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			// newer systems keep the device id from apps
		}
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null, so callers can put the value into request parameters directly.
		return androidId == null ? "" : androidId;
	}

	public static void sendReport(Context ctx, Map<String, String> map) {
		AjaxParams params = new AjaxParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		new FinalHttp().get(REPORT_URL, params, new AjaxCallBack());
	}
}
