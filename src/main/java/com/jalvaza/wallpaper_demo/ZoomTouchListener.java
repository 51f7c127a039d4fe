/*
 * Sends every touch on its view to the activity's gestureDetector, such as for the swipe paging in
 * SwipeGestureListener.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomTouchListener implements View.OnTouchListener {
	public ImageView imageView;
	Matrix savedMatrix;
	Matrix matrix;
	int mode;

	public ZoomTouchListener(MainActivity mainActivity, ImageView iv) {
		activity = mainActivity;
		savedMatrix = new Matrix();
		matrix = new Matrix();
		mode = 0;
		startPoint = new PointF();
		midPoint = new PointF();
		oldDist = 1f;
		imageView = iv;
	}

	PointF startPoint;
	PointF midPoint;
	final MainActivity activity;
	float oldDist;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets events it does not consume go on to the view.
		return activity.gestureDetector.onTouchEvent(event);
	}

}
