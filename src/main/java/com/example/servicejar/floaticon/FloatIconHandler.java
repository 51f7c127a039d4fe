/*
 * Moves the overlay window in response to messages from the touch listener and from itself.
 * Message 3 is one fling step: it adds the view's velocity to the position, bounces vertically at
 * the top and bottom, and reposts itself every 30 ms until the icon reaches a side edge. At that
 * point it sends message 5, which pins the window to the given x and y. Message 4 moves any window
 * whose x is not 0 to the right edge.
 */
package com.example.servicejar.floaticon;

import android.os.Handler;
import android.os.Message;

class FloatIconHandler extends Handler {
    final FloatIconView view;

    FloatIconHandler(FloatIconView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            /**
             * 更新位置
             */
            case 3: {
                // arg1 and arg2 carry the previous position, and velocity holds the pixels to move
                // per step, set by FloatIconTouchListener.
                int x = msg.arg1 + view.velocity[0];
                int y = msg.arg2;
                // Flipping velocity[1] makes the bounce, and y is first clamped to the lowest
                // allowed position. For example, with a screen height of 1920, an icon height of
                // 174 and arg2 1760: y becomes 1746, a velocity of 40 becomes -40, and the next y
                // is 1706.
                if (msg.arg2 <= 0 || msg.arg2 >= view.screenHeight - view.iconView.getHeight()) {
                    view.velocity[1] = view.velocity[1] * -1;
                    if(msg.arg2 > view.screenHeight - view.iconView.getHeight()){
                        y = view.screenHeight - view.iconView.getHeight();
                    }
                }
                y = y + view.velocity[1];
                // Reaching either side ends the fling: no further step is posted. The window still
                // moves to x below, and the queued message 5 then snaps x to 0 or screenWidth.
                if (x <= 0 || x >= view.screenWidth - view.iconView.getWidth()) {
                    Message msg2 = view.handler.obtainMessage();
                    msg2.what = 5;
                    if (x <= 0) {
                        msg2.arg1 = 0;
                    } else {
                        msg2.arg1 = view.screenWidth;
                    }
                    msg2.arg2 = y;
                    view.handler.sendMessage(msg2);
                } else {

                    Message msg2 = view.handler.obtainMessage();
                    msg2.what = 3;
                    msg2.arg1 = x;
                    msg2.arg2 = y;
                    view.handler.sendMessageDelayed(msg2, 30);
                }
                view.windowParams.x = x;
                view.windowParams.y = y;
                view.windowManager.updateViewLayout(view.container, view.windowParams);
                break;
            }
            case 4: {
                if(view.windowParams.x != 0){
                    view.windowParams.x = view.screenWidth;
                    view.windowManager.updateViewLayout(view.container, view.windowParams);
                }
                break;
            }
            case 5: {
                int x = msg.arg1;
                int y = msg.arg2;
                view.windowParams.x = x;
                view.windowParams.y = y;
                view.windowManager.updateViewLayout(view.container, view.windowParams);
                break;
            }
        }
    }

}
