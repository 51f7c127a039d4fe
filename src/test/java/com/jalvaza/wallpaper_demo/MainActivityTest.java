/*
 * Tests MainActivity. launch waits until all three wallpapers are loaded and the loading dialog is
 * gone, and launchAndLoad also waits until the recommended apps are shown. fling sends a timed
 * series of touch events to the big image and idles the main looper so the gallery can follow, and
 * assertShown checks that currentIndex, the gallery selection and the shown bitmap agree. Further
 * tests cover setting the wallpaper, saving JPEGs once to the SD card, the app rows and their
 * clicks, a failed or unparsable fetch, reordering when a package is installed, and the package
 * report request.
 */
package com.jalvaza.wallpaper_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myproject3.wallpaper.app.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private File directory;

	@Before
	public void phone() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directory on the SD card where each wallpaper is saved as a JPEG named after its
		// resource.
		directory = new File(Environment.getExternalStorageDirectory(), "sample_download/shangcheng/samplewallpaper");
	}

	private MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until all three items exist and the loading dialog is no longer showing.
		StandIn.waitFor(() -> activity.wallpaperItems.size() == 3 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return activity;
	}

	private MainActivity launchAndLoad() throws Exception {
		MainActivity activity = launch();
		StandIn.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.app_list)).getChildCount() == 2);
		return activity;
	}

	/**
	 * Joins each row as "name state;" so whole lists compare as one string.
	 */
	private String appNames(MainActivity activity, int layoutId) {
		LinearLayout layout = activity.findViewById(layoutId);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View item = layout.getChildAt(i);
			names.append(((TextView) item.findViewById(R.id.app_name)).getText()).append(' ')
					.append(((TextView) item.findViewById(R.id.app_state)).getText()).append(';');
		}
		return names.toString();
	}

	private void fling(MainActivity activity, float fromX, float toX) {
		fling(activity, fromX, toX, 40);
	}

	/**
	 * Moves in equal steps every 10 ms. For example, 400 to 100 over 40 ms sends moves at x 325,
	 * 250 and 175, then lifts at 100, which is 300 px in 40 ms. The extra 500 ms lets the gallery
	 * settle.
	 */
	private void fling(MainActivity activity, float fromX, float toX, long millis) {
		View view = activity.findViewById(R.id.wallpaper);
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (long t = 10; t < millis; t += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * t / millis, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 500));
	}

	private void assertShown(MainActivity activity, int index) {
		assertEquals(index, activity.currentIndex);
		assertEquals(index, activity.gallery.getSelectedItemPosition());
		ImageView big = activity.findViewById(R.id.wallpaper);
		assertSame(activity.wallpaperItems.get(index).fullBitmap, ((BitmapDrawable) big.getDrawable()).getBitmap());
	}

	@Test
	public void browsesWallpapers() throws Exception {
		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在加载壁纸", shadowOf(dialog).getTitle());
		assertEquals(3, activity.gallery.getAdapter().getCount());
		WallpaperItem sky = activity.wallpaperItems.get(0);
		assertEquals("wallpaper_sky", sky.name);
		assertEquals(480, sky.fullBitmap.getWidth());
		assertEquals(60, sky.thumbBitmap.getWidth());
		View thumb = activity.gallery.getAdapter().getView(1, null, activity.gallery);
		assertSame(activity.wallpaperItems.get(1).thumbBitmap, ((BitmapDrawable) ((ImageView) thumb.findViewById(R.id.wallpaper_item_thumb)).getDrawable()).getBitmap());
		assertShown(activity, 0);
	}

	@Test
	public void flingsMoveAndClamp() throws Exception {
		MainActivity activity = launch();
		// A 300 px leftward fling selects the next wallpaper.
		fling(activity, 400, 100);
		assertShown(activity, 1);
		// too short, then too slow (150 px/s)
		fling(activity, 400, 300);
		fling(activity, 400, 100, 2000);
		assertShown(activity, 1);
		fling(activity, 400, 100);
		// Past the last item the index stays at 2. Later rightward flings go back and stop at 0.
		fling(activity, 400, 100);
		assertShown(activity, 2);
		fling(activity, 100, 400);
		assertShown(activity, 1);
		fling(activity, 100, 400);
		fling(activity, 100, 400);
		assertShown(activity, 0);
	}

	@Test
	public void setsShownWallpaper() throws Exception {
		MainActivity activity = launch();
		fling(activity, 400, 100);
		activity.findViewById(R.id.set_wallpaper).performClick();
		// The set button uses the resource of the wallpaper now shown. desiredWidth is twice the
		// screen width.
		assertTrue(activity.wallpaperManager.hasResourceWallpaper(activity.wallpaperItems.get(1).resId));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 2, activity.desiredWidth);
	}

	@Test
	public void savesJpegsOnceToSdCard() throws Exception {
		// An existing file is left as it is. Missing ones are written as real JPEGs, starting with
		// the FF D8 start-of-image marker.
		directory.mkdirs();
		File sea = new File(directory, "com_myproject3_wallpaper_app_wallpaper_sea.jpg");
		try (FileOutputStream out = new FileOutputStream(sea)) {
			out.write("kept".getBytes("UTF-8"));
		}
		launch();
		assertEquals("kept", new String(Files.readAllBytes(sea.toPath()), "UTF-8"));
		File sky = new File(directory, "com_myproject3_wallpaper_app_wallpaper_sky.jpg");
		byte[] jpeg = Files.readAllBytes(sky.toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertTrue(new File(directory, "com_myproject3_wallpaper_app_wallpaper_forest.jpg").exists());
	}

	@Test
	public void showsRecommendationsAndOpensApps() throws Exception {
		// Installed before launch, so Notes is already shown as openable and moved to the end of
		// the app list.
		StandIn.install("com.example.notes");
		ComponentName main = StandIn.addLauncher("com.example.notes");
		MainActivity activity = launchAndLoad();
		assertEquals("精选推荐", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Notes 打开;", appNames(activity, R.id.recommend_list));
		assertEquals("Weather 下载;Notes 打开;", appNames(activity, R.id.app_list));
		assertEquals("Weather 下载;", appNames(activity, R.id.ad_list));
		ImageView icon = ((LinearLayout) activity.findViewById(R.id.ad_list)).getChildAt(0).findViewById(R.id.app_icon);
		StandIn.waitFor(() -> icon.getDrawable() != null);
		// Once the icon is loaded, the icon view's background is a transparent ColorDrawable.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) icon.getBackground()).getColor());

		LinearLayout apps = activity.findViewById(R.id.app_list);
		// An uninstalled row opens its download URL. An installed row launches the app's main
		// activity.
		apps.getChildAt(0).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://ads.example/apk/com.example.weather.apk"), download.getData());
		apps.getChildAt(1).performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void failedFetchOrParseChangesNothing() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 6);
			exchange.getResponseBody().write("<html>".getBytes("UTF-8"));
			exchange.close();
		});
		broken.start();
		// Pointing http.proxyPort at this server sends proxied HTTP requests there, each answered
		// with "<html>".
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		MainActivity activity = launch();
		// With the server stopped, running ResourceLoader again gives a failed fetch. Together
		// with the unparsable answer, neither case sets appList, the title or any row.
		broken.stop(0);
		new ResourceLoader(activity).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.appList);
		assertEquals("", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.app_list)).getChildCount());
	}

	@Test
	public void installedAppMovesToEnd() throws Exception {
		MainActivity activity = launchAndLoad();
		assertEquals("Notes 下载;Weather 下载;", appNames(activity, R.id.app_list));
		StandIn.install("com.example.notes");
		// The package: URI matches the receiver's filter. The rows are rebuilt with Notes moved to
		// the end and shown as openable.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Weather 下载;Notes 打开;", appNames(activity, R.id.app_list));
		assertEquals("Notes 打开;", appNames(activity, R.id.recommend_list));
	}

	@Test
	public void reportsPackageName() throws Exception {
		launch();
		// Launching sends a report request carrying the app's package name.
		StandIn.waitForRequest("/wallpaper/report?p=com.myproject3.wallpaper.app");
	}
}
