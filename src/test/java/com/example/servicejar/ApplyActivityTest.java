/*
 * Tests ApplyActivity, which hosts a WebView page with the AppTop JavaScript interface. The tests
 * call AppTop's methods directly, as the page would, and check the download records
 * GoogleDownloader keeps per package, the "<package>_0.apk" files in the download directory, and
 * the broadcasts, started activities and requests that follow. The record statuses behave as
 * follows in these tests: 1 while downloading, 2 when downloaded, 3 after an install succeeds, 4
 * for an installed package whose file is gone, and 0 once a record is cleared. Pausing and
 * resuming the activity runs the resync that closes the screen.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {
	private static final String KEY = "com.example.notes";
	private static final String URL = "http://ads.example/apk/com.example.notes.apk";

	private Application app;
	private ActivityController<ApplyActivity> controller;
	private AppTop appTop;
	/**
	 * The directory where downloaded APKs are expected, named as "<package>_0.apk".
	 */
	private File dir;

	@Before
	public void open() throws IOException {
		StandIn.start();
		// Without a mounted card, down refuses, as downRefusesWithoutNetworkOrSdCard shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "jalvaza_download/SingleSpirit");
		// The "isPackageManage" extra with "yes" is what makes isDownloadManage return true later.
		// setup() drives the activity through create, start and resume.
		controller = Robolectric.buildActivity(ApplyActivity.class, new Intent().putExtra("isPackageManage", "yes")).setup();
		// The same object the page reaches under the name "appTop", so calling it here stands in
		// for the page's JavaScript.
		appTop = (AppTop) shadowOf(webView()).getJavascriptInterface("appTop");
	}

	/**
	 * Relies on the view tree shape: the WebView is the first child of the first child of the
	 * content view. Changing the activity's layout breaks this lookup.
	 */
	private WebView webView() {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Writes a one-byte file. That is enough for the existence checks, and it creates the
	 * directory first.
	 */
	private File writeFile(String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		return file;
	}

	private int status(String key) {
		// get(key) returns null when no entry exists, so this throws. It is only called where an
		// entry remains, possibly with status 0.
		return GoogleDownloader.getEntries(app).get(key).status;
	}

	private void record(int status) {
		// Overwrites KEY's entry with the given status, so each check starts from a known state.
		GoogleDownloader.putEntry(app, KEY, new DownloadEntry(7, status, KEY, "soft"));
	}

	@Test
	public void opensPageAndClosesOnPause() throws Exception {
		assertEquals("file:///android_asset/CoreTop/softTop/index.html", shadowOf(webView()).getLastLoadedUrl());
		assertTrue(webView().getSettings().getUserAgentString().endsWith("|" + AppConstants.imei + "|" + AppConstants.channelId + "|" + AppConstants.deviceExtra));
		// Checks that the bundled page itself calls appTop.loadSuccess, so calling it by hand
		// below matches what the page does.
		assertTrue(AssetReader.readAsString(app.getAssets().open("CoreTop/softTop/index.html")).contains("appTop.loadSuccess()"));
		assertEquals(View.VISIBLE, controller.get().progressBar.getVisibility());
		appTop.loadSuccess();
		// The progress bar only changes after the main looper runs, so loadSuccess's effect is
		// posted rather than applied in the call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, controller.get().progressBar.getVisibility());

		// One pause and resume runs callbackRefresh in the page, finishes the activity and
		// broadcasts ACTION_CLOSE.
		controller.pause().resume();
		assertEquals("javascript:callbackRefresh()", shadowOf(webView()).getLastLoadedUrl());
		assertTrue(controller.get().isFinishing());
		assertEquals(ServiceHelper.ACTION_CLOSE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		StandIn.waitForRequest("type=35");
	}

	@Test
	public void downloadsThroughDownloadManager() throws Exception {
		assertTrue(appTop.down("1001", "0", URL, KEY, "Notes"));
		Intent started = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(ServiceHelper.ACTION_START_DOWNLOAD, started.getAction());
		assertEquals(KEY, started.getStringExtra("packageName"));
		// An accepted download records status 1 at once and is listed as downloading in the page's
		// JSON format.
		assertEquals(1, status(KEY));
		assertTrue(appTop.isDownStatus(KEY));
		assertEquals("[{\"package_name\":\"com.example.notes\",\"name\":\"Notes\"}]", appTop.getDownLoadingPackages());

		// the phone's download service finishes the download
		long id = GoogleDownloader.getEntries(app).get(KEY).downloadId;
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		DownloadManager.Request request = manager.getRequest(id);
		assertEquals(URL, shadowOf(request).getUri().toString());
		// The shadow DownloadManager fetches nothing, so the test writes the file itself, under
		// the request's destination name, in the download directory.
		writeFile(new File(shadowOf(request).getDestination().getPath()).getName());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast carries the download id. Idling delivers it to the activity's
		// receiver, which moves the record to 2.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new File(dir, KEY + "_0.apk").exists());
		assertEquals(2, status(KEY));
		assertTrue(appTop.isDownSuccess(KEY));
		assertEquals("[{\"package_name\":\"com.example.notes\",\"name\":\"Notes\"}]", appTop.getNotInstallPackages());
	}

	@Test
	public void failedDownloadClearsRecord() throws Exception {
		appTop.down("1001", "0", URL, KEY, "Notes");
		long id = GoogleDownloader.getEntries(app).get(KEY).downloadId;
		// A failed download resets the record to 0 instead of leaving it at 1.
		shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, status(KEY));
	}

	@Test
	public void downRefusesWithoutNetworkOrSdCard() {
		// A networkType of -1 counts as no network. It is set back to 1 before the card check, so
		// only the missing card causes the second refusal.
		AppConstants.networkType = -1;
		assertFalse(appTop.down("1001", "0", URL, KEY, "Notes"));
		assertEquals("亲，没有网络哦！", ShadowToast.getTextOfLatestToast());
		AppConstants.networkType = 1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(appTop.down("1001", "0", URL, KEY, "Notes"));
		assertEquals("亲，找不到手机的SD卡！", ShadowToast.getTextOfLatestToast());
		// Neither refusal leaves a record behind.
		assertTrue(GoogleDownloader.getEntries(app).isEmpty());
	}

	@Test
	public void statesFollowFilesAndRecords() throws Exception {
		// null and "" both give false from all four checks, rather than throwing.
		for (String empty : new String[] { null, "" }) {
			assertFalse(appTop.isDownStatus(empty) || appTop.isDownSuccess(empty) || appTop.isExistsPackage(empty) || appTop.isInstall(empty));
		}
		assertFalse(appTop.isDownSuccess("unknown.app"));
		// With nothing downloading, the list is null, not "[]".
		assertNull(appTop.getDownLoadingPackages());

		// a record cleared while the file stays is restored
		writeFile(KEY + "_0.apk");
		// Finding the file restores the cleared record to status 2.
		assertTrue(appTop.isDownSuccess(KEY));
		assertEquals(2, status(KEY));
		assertTrue(appTop.isExistsPackage(KEY));

		// a file gone resets the record, but not an installed one
		new File(dir, KEY + "_0.apk").delete();
		assertFalse(appTop.isExistsPackage(KEY));
		assertEquals(0, status(KEY));
		record(3);
		// Status 3 survives the missing file, unlike status 2 above, which dropped to 0.
		appTop.isExistsPackage(KEY);
		assertEquals(3, status(KEY));

		// resume syncs: a download without its file is dropped, an installed one without its file is 4
		controller.pause().resume();
		assertEquals(4, status(KEY));
		// A status-1 record with no file is dropped to 0 on resume.
		record(1);
		controller.pause().resume();
		assertEquals(0, status(KEY));

		// Once StandIn.install has run for the package, isInstall reports it. An unknown package
		// stays false.
		StandIn.install(KEY);
		assertTrue(appTop.isInstall(KEY));
		assertFalse(appTop.isInstall("unknown.app"));
	}

	@Test
	public void removesDownloadsAndFiles() throws Exception {
		// Robolectric's DownloadManager numbers from 0, the phone's from 1: the second download is cancelled
		appTop.down("1001", "0", "http://ads.example/apk/com.example.weather.apk", "com.example.weather", "Weather");
		appTop.down("1001", "0", URL, KEY, "Notes");
		// Cancelling clears the record to 0 and removes its request, leaving only the weather
		// download. A second cancel, or one for an unknown package, returns false.
		assertTrue(appTop.delDownLoadingPackage(KEY, "Notes"));
		assertEquals(0, status(KEY));
		assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertFalse(appTop.delDownLoadingPackage(KEY, "Notes"));
		assertFalse(appTop.delDownLoadingPackage("unknown.app", "Nothing"));

		File file = writeFile(KEY + "_0.apk");
		record(2);
		// For a downloaded, uninstalled package, delPackage deletes the file and sets 0. Repeating
		// it, or passing an empty key, returns false.
		assertTrue(appTop.delPackage(KEY, "Notes"));
		assertFalse(file.exists());
		assertEquals(0, status(KEY));
		assertFalse(appTop.delPackage(KEY, "Notes"));
		assertFalse(appTop.delPackage("", "Notes"));

		writeFile(KEY + "_0.apk");
		record(3);
		// For an installed package, the file goes but the record becomes 4 rather than 0.
		assertTrue(appTop.delPackage(KEY, "Notes"));
		assertEquals(4, status(KEY));

		writeFile(KEY + "_0.apk");
		writeFile("com.example.weather_0.apk");
		record(3);
		GoogleDownloader.putEntry(app, "com.example.weather", new DownloadEntry(8, 2, "com.example.weather", "soft"));
		// delAllPackage applies the same rules to every entry: installed becomes 4, downloaded
		// becomes 0, and the directory ends up empty.
		appTop.delAllPackage();
		assertEquals(4, status(KEY));
		assertEquals(0, status("com.example.weather"));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void installsAndOpens() throws Exception {
		File file = writeFile(KEY + "_0.apk");
		// Installing opens the APK file with the package-archive MIME type. It returns false when
		// no file exists for the package.
		assertTrue(appTop.install(KEY));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(file.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(appTop.install("unknown.app"));

		// open fails until the package has a launcher activity, then starts that exact component.
		assertFalse(appTop.open(KEY));
		ComponentName main = StandIn.addLauncher(KEY);
		assertTrue(appTop.open(KEY));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

		// Without a record, a successful install adds none. With status 2 it moves to 3 and sends
		// the request checked below.
		appTop.handleInstallSuccess(KEY);
		assertFalse(GoogleDownloader.getEntries(app).containsKey(KEY));
		record(2);
		appTop.handleInstallSuccess(KEY);
		assertEquals(3, status(KEY));
		StandIn.waitForRequest("p=com.example.notes&flag=soft&type=16");
	}

	@Test
	public void givesPageData() throws Exception {
		assertEquals("1001", appTop.getChannelId());
		assertEquals(ServiceHelper.getImei(app), appTop.getImei());
		assertEquals(CoreService.version, appTop.getVersion());
		assertEquals("0", appTop.getAppChannelId());
		assertEquals("0", appTop.getAppCid());
		assertTrue(appTop.isDownloadManage());
		// By this point a start of CoreService has been requested.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The cached default data arrives in the background, so the test polls until it is not
		// null.
		StandIn.waitFor(() -> appTop.getCacheDefaultData() != null);
		assertTrue(appTop.getCacheDefaultData().contains("\"url\":\"http://ads.example/apk/com.example.notes.apk\""));

		// close both finishes the activity and sends ACTION_CLOSE as the latest broadcast.
		appTop.close();
		assertTrue(controller.get().isFinishing());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(ServiceHelper.ACTION_CLOSE, broadcasts.get(broadcasts.size() - 1).getAction());
	}
}
