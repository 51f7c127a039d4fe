/*
 * Builds the floating ad overlay: a container holding a 58 dp icon image above a one-line caption.
 * The container is added straight to the WindowManager as a phone-type window that does not take
 * focus. The constructor places it at the right edge, half way down, and leaves it hidden;
 * FloatIconAdManager later sets the bitmap, caption and click listener and calls show.
 * FloatIconTouchListener and FloatIconHandler read and write the package-visible window fields
 * here. Only the one-argument constructor sets those fields up.
 */
package com.example.servicejar.floaticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.servicejar.common.util.DensityUtils;
import com.example.servicejar.common.util.ImageUtil;

public class FloatIconView extends RelativeLayout{

    RelativeLayout container;
    ImageView iconView;
    private TextView titleView;

    WindowManager.LayoutParams windowParams;

    /**
     * Pixels moved per handler step on x and y, signed by direction; written by the touch listener
     * and flipped by the handler on a vertical bounce.
     */
    int[] velocity = new int[2];
    /**
     * Movement in pixels below which a touch still counts as a tap.
     */
    int touchSlop = 30;
    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view.
     */
    Handler handler = new FloatIconHandler(this);

    /**
     * Display size, read once in the constructor and used as movement bounds by the handler and
     * the touch listener.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

    public FloatIconView(Context context){
        super(context);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        setBackgroundColor(Color.RED);
        final int iconSize = DensityUtils.dip2px(getContext(), 58);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        container = new RelativeLayout(getContext());
        container.setLayoutParams(containerParams);

        iconView = new ImageView(getContext());
        // The fixed id lets the caption be placed BELOW the icon in the RelativeLayout.
        iconView.setId(555);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        container.addView(iconView, iconParams);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setMaxLines(1);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(iconSize, DensityUtils.dip2px(getContext(), 21));
        textParams.addRule(RelativeLayout.BELOW, 555);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        container.addView(titleView,textParams);

        windowParams = new WindowManager.LayoutParams();
        // The start position is measured from the top left because of the gravity set below.
        windowParams.x = screenWidth;
        windowParams.y = screenHeight / 2;
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.gravity = Gravity.LEFT|Gravity.TOP;
        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL sends key input and touches outside the
        // icon to the windows underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.width = iconSize;
        // The window height adds 20 dp below the icon for the caption.
        windowParams.height = iconSize + DensityUtils.dip2px(getContext(), 20);
        iconView.setOnTouchListener(new FloatIconTouchListener(this));
        // The window is added once and then hidden, so show and hide only switch visibility and
        // never add or remove it.
        windowManager.addView(container, windowParams);
        hide();
    }

    public FloatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the container that sits in the window, plus the icon; this view's own visibility only
     * feeds isVisible.
     */
    public void hide(){
        setVisibility(GONE);
        container.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }
    /**
     * Requires both this view and the container to be visible; the icon's own visibility is not
     * checked.
     */
    public boolean isVisible(){
        return getVisibility() == VISIBLE && container.getVisibility() == VISIBLE;
    }
    public void setBitmap(Bitmap bitmap){
        // The bitmap is wrapped as a drawable at the display density and set as the background, so
        // it is drawn to the icon's 58 dp bounds.
        iconView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(bitmap, getContext().getResources().getDisplayMetrics().density));
    }

    public void setOnAdClickedListener(OnClickListener listener){
        // Each call installs a new wrapper, replacing the previous ad's listener.
        iconView.setOnClickListener(new ClickDelegateListener(this, listener));
    }
    public void setText(String text){
        titleView.setText(text);
    }
    public void show(){
        setVisibility(VISIBLE);
        container.setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
    }

}
