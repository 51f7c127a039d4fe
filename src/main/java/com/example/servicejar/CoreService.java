/*
 * A sticky background service with two modes, chosen by the start intent's action.
 * ACTION_DOWNLOAD_APK fetches one APK into the FloatIcon download folder. Any other start,
 * including a restart with a null intent, refreshes the floating-icon ads and then acts on them.
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package com.example.servicejar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.SLog;
import com.example.servicejar.floaticon.FloatIconAdManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CoreService extends Service {

	public static String version = "1.0";
	public static final String ACTION_DOWNLOAD_APK = "com.example.servicejar.ACTION_DOWNLOAD_APK";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts a sticky service, so that case falls to the
		// ad branch.
		if (intent != null && ACTION_DOWNLOAD_APK.equals(intent.getAction())) {
			SLog.d("CoreService", "download " + intent.getStringExtra("title_name"));
			downloadApk(intent.getStringExtra("download_url"), intent.getStringExtra("dest_name"));
		} else {
			FloatIconAdManager manager = FloatIconAdManager.getInstance(this);
			manager.updateAds();
			manager.dealWithAd();
		}
		return START_STICKY;
	}

	// loads under the temporary name, then drops its suffix: "<package>.apk_float" becomes "<package>.apk"
	private void downloadApk(String url, final String destName) {
		final File temp = new File(DownloadHelper.getDownloadDir(this), destName);
		new FinalHttp().download(url, temp.getPath(), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				// lastIndexOf finds the last ".apk" and adding 4 keeps it; a name with no ".apk"
				// gives -1 + 4 = 3 and keeps only its first three characters.
				temp.renameTo(new File(temp.getParentFile(), destName.substring(0, destName.lastIndexOf(".apk") + 4)));
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
