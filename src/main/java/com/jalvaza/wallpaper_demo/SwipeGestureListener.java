package com.jalvaza.wallpaper_demo;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener implements GestureDetector.OnGestureListener {

  final MainActivity activity;

  SwipeGestureListener(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Returning true lets the detector keep receiving the rest of the gesture, so onFling can fire.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onFling(MotionEvent paramMotionEvent1,
      MotionEvent paramMotionEvent2, float paramFloatX, float paramFloatY) {
    System.out.println("filing---"
        + (paramMotionEvent1.getX() - paramMotionEvent2.getX())
        + "paramFloatX--->" + paramFloatX);
    // A leftward fling (start x minus end x) longer than the minimum distance and faster than the
    // minimum horizontal velocity moves to the next item. The index is clamped to the last item
    // rather than wrapping.
    if (paramMotionEvent1.getX() - paramMotionEvent2.getX() > this.activity.minFlingDistance
        && Math.abs(paramFloatX) > this.activity.minFlingVelocity) {
      this.activity.currentIndex++;
      if (this.activity.currentIndex >= this.activity.wallpaperItems.size())
        this.activity.currentIndex = (-1 + this.activity.wallpaperItems.size());
      this.activity.gallery.setSelection(this.activity.currentIndex);
    } else {
      // The mirror case is a rightward fling, which moves to the previous item, clamped at 0. When
      // neither fling passes both thresholds, false leaves the event unconsumed.
      if (paramMotionEvent2.getX() - paramMotionEvent1.getX() > this.activity.minFlingDistance
          && Math.abs(paramFloatX) > this.activity.minFlingVelocity) {
        this.activity.currentIndex += -1;
        if (this.activity.currentIndex < 0)
          this.activity.currentIndex = 0;
        this.activity.gallery.setSelection(this.activity.currentIndex);
        return true;
      }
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
