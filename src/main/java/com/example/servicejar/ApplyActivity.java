/*
 * Full-screen portrait activity that shows a local HTML page in a WebView and gives the page an
 * AppTop bridge named appTop, built with this activity as its context. On every resume it
 * reconciles download records with the files on external storage, and from the second resume on it
 * asks the page to refresh through callbackRefresh. Leaving by the back key or by any pause
 * finishes the activity and broadcasts ServiceHelper.ACTION_CLOSE through finishAndNotify; a pause
 * also sends a report. Static helpers supply AppTop with launch intents and the close behaviour.
 */
package com.example.servicejar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyActivity extends Activity {
	
	private Context context = null;
	private String isPackageManage = "no";
	
	public static String flag = "soft";
	private WebView webView;
	ProgressBar progressBar;

	/**
	 * This handler is handed to AppTop, so the page's loadSuccess call reaches ActivityHandler.
	 */
	public Handler handler = new ActivityHandler(this);
	
	/**
	 * Returns null if either name is null or empty; otherwise it builds an explicit ACTION_MAIN
	 * intent for that class. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that
	 * is not an activity.
	 */
	public static Intent buildLaunchIntent(String pkgName, String mainActivity) {
		if (pkgName == null || pkgName.equals("") || mainActivity == null
				|| mainActivity.equals("")) {
			return null;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setClassName(pkgName, mainActivity);
		return intent;
	}
	
	/**
	 * Queries launcher activities restricted to pkgName and returns the first match's class name,
	 * or "" when none resolve. When a package has several launcher activities, the one chosen
	 * follows the order PackageManager returns.
	 */
	public static String findLauncherActivity(Context ctx, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(pkgName);
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
		if (apps != null && apps.size() > 0) {
			ResolveInfo resolveInfo = apps.iterator().next();
			if (resolveInfo != null) {
				return resolveInfo.activityInfo.name;
			}
		}
		return "";
	}
	
	/**
	 * The event id is sent as its decimal string under type, and the package name under p.
	 */
	public static void reportEvent(int eventId, String packageName, Context ctx) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", eventId + "");
		map.put("p", packageName);
		ServiceHelper.sendReport(ctx, map);
	}
	
	/**
	 * ctx must be an Activity or the cast throws ClassCastException. finish only requests the
	 * close, so the broadcast goes out while the activity is still being torn down.
	 */
	public static void finishAndNotify(Context ctx) {
		((Activity) ctx).finish();
		Intent broadIntent = new Intent(ServiceHelper.ACTION_CLOSE);
		ctx.sendBroadcast(broadIntent);
	}
	
	private void initLayout() {
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);

		webView = new WebView(this);
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setVerticalScrollBarEnabled(false);
		mainLayout.addView(webView, webLayoutParams);
		
		// Added after the WebView, so it draws on top of it at the centre.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(progressBar, progressParams);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setContentView(mainLayout, layoutParams);
	}

	//同步下载记录中的状态与实际的安装包
	public void syncDownloadStates(){
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			for(Map.Entry<String, DownloadEntry> entry : entries.entrySet()){
				DownloadEntry downLoadEntry = entry.getValue();
				if(downLoadEntry.status==1){
					String key = entry.getKey();
					if(!new File(Environment.getExternalStorageDirectory()
				            .toString()+"/jalvaza_download/SingleSpirit/", key+"_0"+".apk"
				            +GoogleDownloader.fileSuffix).exists()){
						downLoadEntry.status = 0;
						GoogleDownloader.updateEntry(context, key, downLoadEntry);
					}
				}else if(downLoadEntry.status==2){
					String key = entry.getKey();
					if(!new File(Environment.getExternalStorageDirectory()
				            .toString()+"/jalvaza_download/SingleSpirit/", key+"_0"+".apk").exists()){
						downLoadEntry.status = 0;
						GoogleDownloader.updateEntry(context, key, downLoadEntry);
					}
				}else if(downLoadEntry.status==3){
					String key = entry.getKey();
					if(!new File(Environment.getExternalStorageDirectory()
				            .toString()+"/jalvaza_download/SingleSpirit/", key+"_0"+".apk").exists()){
						downLoadEntry.status = 4;
						GoogleDownloader.updateEntry(context, key, downLoadEntry);
					}
				}
			}
		}
	}
	
	/**
	 * Parses the string Build.VERSION.SDK; a non-numeric value returns 0, which makes the
	 * ICE_CREAM_SANDWICH checks in onCreate fail.
	 */
	public int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return sdkVersion;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		isPackageManage = getIntent().getStringExtra("isPackageManage");
		// A missing extra falls back to "no", matching the field's default, so AppTop never
		// receives null.
		if(isPackageManage==null){
			isPackageManage = "no";
		}
		
		ServiceHelper.initService(context);
		initLayout();

		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		//set DB path
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);
		if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setAllowFileAccess(true);
		}
		if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Appends the IMEI, channel id and device extra to the user agent, each preceded by '|',
		// so the page's requests carry them. The values are read from AppConstants as they stand
		// now; later updates by AppTop's getters do not change the user agent.
		StringBuffer flagBuffer = new StringBuffer();
		flagBuffer.append("|");
		flagBuffer.append(AppConstants.imei);
		flagBuffer.append("|");
		flagBuffer.append(AppConstants.channelId);
		flagBuffer.append("|");
		flagBuffer.append(AppConstants.deviceExtra);
		String oldUA = webView.getSettings().getUserAgentString();
		DebugLog.log("ua", oldUA + flagBuffer.toString());
		webSettings.setUserAgentString(oldUA + flagBuffer.toString());
		webView.setWebViewClient(new AppWebViewClient(this));
		// The bridge is registered before loadUrl so the page's scripts can reach appTop from the
		// first load.
		webView.addJavascriptInterface(new AppTop(context,isPackageManage,handler), "appTop");
		webView.loadUrl("file:///android_asset/CoreTop/softTop/index.html");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.log("ly3", "3");
		boolean result;
		// Back closes the whole screen, including the broadcast, instead of stepping back through
		// WebView history.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finishAndNotify(context);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including one caused by open launching another app, reports event 35 and
		// finishes the activity, so it never stays in the background.
		reportEvent(35, context.getPackageName(), context);
		finishAndNotify(context);
	}

		
	// from the second resume on, the page is refreshed
	int resumeCount = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume before the refresh, so the page re-reads statuses that are already
		// corrected.
		syncDownloadStates();
		
		resumeCount++;
		if(resumeCount>=2){
			if(webView!=null){
				webView.loadUrl("javascript:callbackRefresh()");
			}
		}
	}

	private PackageManager packageManager = null;
}
