/*
 * Runs a wallpaper browser with an app-recommendation panel. onCreate wires up a gallery of
 * thumbnails, a zoomable full-size view and a set button, registers a receiver for newly added
 * packages, and starts three background jobs. The thumbnail task feeds wallpaperItems through
 * addWallpaperItem; the two runnables fill title and the three AppResource lists, which
 * refreshViews turns into rows. wallpaperItems and currentIndex are the shared state: gallery
 * selection writes currentIndex, and showWallpaper and setWallpaper read the item at that index.
 * The receiver registered in onCreate must be unregistered in onDestroy.
 */
package com.jalvaza.wallpaper_demo;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.servicejar.ServiceHelper;
import com.example.servicejar.common.util.AppUtils;
import com.lanvevio.livewallpapersetting.download.ImageLoader;
import com.lanvevio.livewallpapersetting.model.AppResource;
import com.myproject3.wallpaper.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Browses the bundled wallpapers, sets the shown one, and lists the recommended apps of the resource server.
 */
public class MainActivity extends Activity {
	public static final int LOAD_SUCCESS = 1;
	public static final int LOAD_FAILED = 2;

	WallpaperManager wallpaperManager;
	int desiredWidth;
	/**
	 * Grows one entry at a time as thumbnails finish loading. Its order matches gallery positions,
	 * so currentIndex indexes both.
	 */
	List<WallpaperItem> wallpaperItems = new ArrayList<WallpaperItem>();
	List<AppResource> recommendList;
	List<AppResource> appList;
	List<AppResource> adList;
	String title;
	LoadHandler handler = new LoadHandler(this);
	int currentIndex;
	Gallery gallery;
	GestureDetector gestureDetector;
	float minFlingDistance;
	float minFlingVelocity;

	private GalleryAdapter galleryAdapter;
	private ImageView wallpaperView;
	private PackageAddedReceiver packageAddedReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ServiceHelper.initService(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		wallpaperManager = WallpaperManager.getInstance(this);
		// a scrolling wallpaper spans two screens
		desiredWidth = metrics.widthPixels * 2;
		// Both thresholds scale with screen density. At density 1 a swipe must cover 120 px at 200
		// px/s. A 300 px swipe over 2 s (150 px/s) is too slow.
		minFlingDistance = 120 * metrics.density;
		minFlingVelocity = 200 * metrics.density;

		galleryAdapter = new GalleryAdapter(this, this);
		gallery = findViewById(R.id.gallery);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// currentIndex must be set before showWallpaper, which reads it, so the big image
				// follows the gallery.
				currentIndex = position;
				showWallpaper();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		wallpaperView = findViewById(R.id.wallpaper);
		gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
		wallpaperView.setOnTouchListener(new ZoomTouchListener(this, wallpaperView));
		findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaper();
			}
		});

		packageAddedReceiver = new PackageAddedReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, and an intent with data
		// matches only a filter that lists its scheme. Without this line the receiver would never
		// fire.
		filter.addDataScheme("package");
		// Paired with unregisterReceiver in onDestroy. Leaving it registered would leak the
		// activity.
		registerReceiver(packageAddedReceiver, filter);

		// Every wallpaper name in the resource array goes in as one varargs call. The resulting
		// items arrive in order through addWallpaperItem.
		new ThumbnailLoadTask(this).execute(getResources().getStringArray(R.array.wallpapers));
		// These runnables run off the main thread. Any view change they cause has to reach the
		// main thread first, not by calling refreshViews directly.
		new Thread(new RemoteConfigRunnable(this)).start();
		new Thread(new ResourceLoader(this)).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(packageAddedReceiver);
		super.onDestroy();
	}

	/**
	 * Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY and every other state give false.
	 */
	boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Touches the adapter, so it must run on the main thread. The big view is updated only when
	 * the new item is the one at currentIndex. For example, with currentIndex 0 the first item
	 * makes the size 1, equal to 0 + 1, so it is shown, and later items leave the view alone.
	 */
	void addWallpaperItem(WallpaperItem item) {
		wallpaperItems.add(item);
		galleryAdapter.notifyDataSetChanged();
		if (wallpaperItems.size() == currentIndex + 1) {
			showWallpaper();
		}
	}

	private void showWallpaper() {
		// The item at currentIndex must already exist, or get throws IndexOutOfBoundsException.
		// addWallpaperItem shows an item only once it has arrived.
		wallpaperView.setImageBitmap(wallpaperItems.get(currentIndex).fullBitmap);
	}

	private void setWallpaper() {
		// Runs on its own thread alongside setResource below, and nothing waits for it.
		new DimensionsThread(this, "DimensionsThread", getResources().getDisplayMetrics()).start();
		try {
			// Uses the resource id of the item now shown. An IOException is reported only as a
			// short toast with its message.
			wallpaperManager.setResource(wallpaperItems.get(currentIndex).resId);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** Installed apps go to the end of the app list. */
	void onDataLoaded() {
		// A null appList means nothing has loaded yet. The reorder is stable: uninstalled apps
		// keep their order and installed ones follow in theirs, so [Notes installed, Weather]
		// becomes [Weather, Notes]. Iterator.remove avoids a ConcurrentModificationException while
		// the list is walked.
		if (appList == null) {
			return;
		}
		List<AppResource> installed = new ArrayList<AppResource>();
		for (Iterator<AppResource> it = appList.iterator(); it.hasNext();) {
			AppResource app = it.next();
			if (AppUtils.hasPackage(this, app.package_name)) {
				it.remove();
				installed.add(app);
			}
		}
		appList.addAll(installed);
	}

	/**
	 * A null title shows as empty text. The three lists are each rebuilt from scratch.
	 */
	void refreshViews() {
		((TextView) findViewById(R.id.title)).setText(title);
		refreshRecommendViews();
		refreshListViews();
		fillAppViews(R.id.ad_list, adList);
	}

	void refreshRecommendViews() {
		fillAppViews(R.id.recommend_list, recommendList);
	}

	void refreshListViews() {
		fillAppViews(R.id.app_list, appList);
	}

	/**
	 * Clears the layout and then adds one row per app, so calling it again never duplicates rows.
	 * A null list leaves the layout empty. Each row's open-or-download choice is fixed when the
	 * row is built, and stays until the next refresh.
	 */
	private void fillAppViews(int layoutId, List<AppResource> apps) {
		LinearLayout layout = findViewById(layoutId);
		layout.removeAllViews();
		for (int i = 0; apps != null && i < apps.size(); i++) {
			final AppResource app = apps.get(i);
			final boolean installed = AppUtils.hasPackage(this, app.package_name);
			// Inflating with the parent but without attaching picks up the row's layout params.
			// The row is added explicitly at the end of the loop.
			View item = getLayoutInflater().inflate(R.layout.app_item, layout, false);
			((TextView) item.findViewById(R.id.app_name)).setText(app.name);
			((TextView) item.findViewById(R.id.app_state)).setText(installed ? R.string.app_open : R.string.app_download);
			ImageLoader.load(app.icon, i, new BitmapViewCallback((ImageView) item.findViewById(R.id.app_icon)));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (installed) {
						AppUtils.startApp(MainActivity.this, app.package_name);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.download_url)));
					}
				}
			});
			layout.addView(item);
		}
	}
}
