/*
 * Wraps a bitmap in a drawable scaled for a screen density: density 2.0 gives 2.0 × 160 = 320 dpi
 * as the target.
 */
package com.example.servicejar.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ImageUtil {

    public static Drawable bitmap2Drawable(Bitmap bitmap, float density) {
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTargetDensity((int) (density * DisplayMetrics.DENSITY_DEFAULT));
        return drawable;
    }
}
