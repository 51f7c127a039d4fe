/*
 * Turns horizontal flings into gallery paging. A fling that is far and fast enough moves the
 * activity's currentIndex by one, clamps it to the bounds of wallpaperItems and selects it in the
 * gallery. onDown returns true so the detector keeps tracking the gesture.
 */
package com.jalvaza.wallpaper_demo;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener implements GestureDetector.OnGestureListener {

  final MainActivity activity;

  SwipeGestureListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1,
      MotionEvent e2, float velocityX, float velocityY) {
    System.out.println("filing---"
        + (e1.getX() - e2.getX())
        + "paramFloatX--->" + velocityX);
    // Start x minus end x measures a leftward drag, which advances; e.g. from x=500 to x=300 gives
    // 200, enough when both that distance and the speed exceed the activity's minimums.
    if (e1.getX() - e2.getX() > this.activity.minFlingDistance
        && Math.abs(velocityX) > this.activity.minFlingVelocity) {
      this.activity.currentIndex++;
      if (this.activity.currentIndex >= this.activity.wallpaperItems.size())
        this.activity.currentIndex = this.activity.wallpaperItems.size() - 1;
      this.activity.gallery.setSelection(this.activity.currentIndex);
    } else {
      if (e2.getX() - e1.getX() > this.activity.minFlingDistance
          && Math.abs(velocityX) > this.activity.minFlingVelocity) {
        this.activity.currentIndex--;
        if (this.activity.currentIndex < 0)
          this.activity.currentIndex = 0;
        this.activity.gallery.setSelection(this.activity.currentIndex);
        return true;
      }
      // Neither direction qualified, so the fling is left unconsumed.
      return false;
    }
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

}
