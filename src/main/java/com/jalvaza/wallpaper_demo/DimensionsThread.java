/*
 * Asks the activity's wallpaper manager, on its own named thread, for a desired wallpaper size of
 * the activity's desiredWidth by the screen height from the given metrics.
 */
package com.jalvaza.wallpaper_demo;

import android.util.DisplayMetrics;

class DimensionsThread extends Thread {
	final MainActivity activity;
	private final DisplayMetrics metrics;

	DimensionsThread(MainActivity activity, String name, DisplayMetrics metrics) {
		super(name);
		this.activity = activity;
		this.metrics = metrics;
	}

	public void run() {
		activity.wallpaperManager.suggestDesiredDimensions(this.activity.desiredWidth,
				this.metrics.heightPixels);
	}
}
