package com.jalvaza.wallpaper_demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.servicejar.ApplyActivity;
import com.lanvevio.livewallpapersetting.model.AppResource;
import com.myproject3.wallpaper.app.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.StandIn;

/**
 * The start: runs the ad server stand-in from stubs/ and the app under Robolectric, which does the phone's part only.
 * Launches MainActivity as Android does, prints what the screen holds, saves target/main-activity.png,
 * then opens ApplyActivity the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandIn.start();
		// Reports external storage as mounted before any activity starts, so code that checks the
		// storage state sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout apps = main.findViewById(R.id.app_list);
		// Blocks until exactly three wallpapers are loaded and the app list has at least one row;
		// reading earlier would see partly filled lists.
		StandIn.waitFor(() -> main.wallpaperItems.size() == 3 && apps.getChildCount() > 0);

		for (WallpaperItem item : main.wallpaperItems) {
			System.out.println("wallpaper: " + item.name + " " + item.fullBitmap.getWidth() + "x" + item.fullBitmap.getHeight());
		}
		System.out.println("shown: " + main.wallpaperItems.get(main.currentIndex).name);
		System.out.println("title: " + ((TextView) main.findViewById(R.id.title)).getText());
		for (AppResource app : main.appList) {
			System.out.println("app: " + app.name + " (" + app.package_name + ")");
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode set on the
		// class makes the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-activity.png");

		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		ViewGroup content = apply.findViewById(android.R.id.content);
		// Takes the first child of the content frame's first child, so it relies on
		// ApplyActivity's root layout holding the WebView first; a different layout breaks this
		// cast.
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// Robolectric's WebView fetches nothing, so shadowOf only reports the last URL passed to
		// loadUrl.
		System.out.println("ApplyActivity page: " + shadowOf(page).getLastLoadedUrl());
	}
}
