/*
 * Handles touches on the floating icon. A small movement counts as a tap, a drag moves the window
 * under the finger, and a drag held past 1200 ms hides the icon. A release after a drag starts a
 * fling: the speed comes from a VelocityTracker, is raised to a minimum and signed by direction,
 * then stored in FloatIconView.velocity. Message 3 is then posted to FloatIconHandler to animate
 * the window. Returning false for a tap lets the icon's click listener run.
 */
package com.example.servicejar.floaticon;

import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

class FloatIconTouchListener implements View.OnTouchListener {
    private float[] downPosition;
    /**
     * Window position at ACTION_DOWN, written back on a tap.
     */
    private int[] windowPositionAtDown;
    private VelocityTracker velocityTracker;
    /**
     * Event time of ACTION_DOWN in ms, compared with later events for the 1200 ms hide rule.
     */
    private Long downTime;
    /**
     * Becomes false at the first move beyond touchSlop; from then on, a long press on ACTION_MOVE
     * hides the icon.
     */
    boolean unmoved;
    final FloatIconView view;

    FloatIconTouchListener(FloatIconView view) {
        this.view = view;
        downPosition = new float[] { 0, 0 };
        windowPositionAtDown = new int[2];
        downTime = 0l;
        unmoved = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The tracker is obtained lazily and released only after a fling, so it keeps collecting
        // events across gestures until then.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Removing pending step messages stops a fling in progress, so the finger takes
                // over from the current position.
                this.view.handler.removeMessages(1);
                this.view.handler.removeMessages(3);
                windowPositionAtDown[0] = this.view.windowParams.x;
                windowPositionAtDown[1] = this.view.windowParams.y;
                downPosition[0] = event.getRawX();
                downPosition[1] = event.getRawY();
                downTime = event.getEventTime();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(event.getRawX() - downPosition[0]) > this.view.touchSlop
                        || Math.abs(event.getRawY() - downPosition[1]) > this.view.touchSlop) {
                    // The window is placed at the raw finger point minus a fixed 96 px on each
                    // axis, not at the offset recorded at ACTION_DOWN.
                    this.view.windowParams.x = (int) event.getRawX() - 96;
                    this.view.windowParams.y = (int) event.getRawY() - 96;
                    this.view.windowManager.updateViewLayout(this.view.container, this.view.windowParams);
                    unmoved = false;
                }
                // Only a real drag triggers the hide here; a finger held still past 1200 ms is
                // handled on ACTION_UP.
                if(!unmoved && event.getEventTime() - downTime > 1200l){
                    this.view.hide();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // After a hide during ACTION_MOVE, the release is not consumed.
                if (!this.view.isVisible()) {
                    return false;
                }
                if (event.getEventTime() - downTime > 1200l) {
                    this.view.hide();
                    return true;
                }

                // Both axes within touchSlop means a tap: the saved position is restored and false
                // is returned, so the click listener runs.
                if (Math.abs(event.getRawX() - downPosition[0]) < this.view.touchSlop
                        && Math.abs(event.getRawY() - downPosition[1]) < this.view.touchSlop) {
                    this.view.windowParams.x = windowPositionAtDown[0];
                    this.view.windowParams.y = windowPositionAtDown[1];
                } else {
                    int time = 30;

                    // A unit of 30 gives pixels per 30 ms, matching the handler's 30 ms step
                    // delay, so each step moves the icon by one velocity unit.
                    velocityTracker.computeCurrentVelocity(time, ViewConfiguration.getMaximumFlingVelocity());
                    this.view.velocity[0] = (int) Math.abs(velocityTracker.getXVelocity());
                    this.view.velocity[1] = (int) Math.abs(velocityTracker.getYVelocity());

                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;

                    if (event.getRawX() < downPosition[0]) {// 往左端移动
                        // The minimum speed is screenWidth / 30 per step. On a 1080 px wide screen
                        // that is 36 px, so even a slow release crosses the screen in about 30
                        // steps.
                        if(this.view.velocity[0] < this.view.screenWidth/time) {
                            this.view.velocity[0] = this.view.screenWidth/time;
                        }
                        this.view.velocity[0] = this.view.velocity[0] * -1;
                    } else {// 往右端移动
                        if(this.view.velocity[0] < this.view.screenWidth/time) {
                            this.view.velocity[0] = this.view.screenWidth/time;
                        }
                    }

                    if (event.getRawY() < downPosition[1]) {// 往上端移动
                        // The vertical minimum is also derived from screenWidth, not screenHeight.
                        if(this.view.velocity[1] < this.view.screenWidth/time) {
                            this.view.velocity[1] = this.view.screenWidth/time;
                        }
                        this.view.velocity[1] = this.view.velocity[1] * -1;
                    } else {// 往下端移动
                        if(this.view.velocity[1] < this.view.screenWidth/time) {
                            this.view.velocity[1] = this.view.screenWidth/time;
                        }
                    }

                    // The fling starts from the finger's raw position, not from the window's
                    // current x and y.
                    Message msg = this.view.handler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = (int) event.getRawX();
                    msg.arg2 = (int) event.getRawY();
                    this.view.handler.sendMessage(msg);
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
