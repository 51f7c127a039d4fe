/*
 * Lazily creates one shared instance that reports whether the stored spirit show time falls on the
 * current day, reading it through the most recently supplied Context.
 */
package com.example.servicejar.spirit;

import android.content.Context;

import com.example.servicejar.Config;
import com.example.servicejar.common.util.DateTimeUtils;

/**
 * 宝气管理
 */

public class SpiritManager {
    private static final String TAG = SpiritManager.class.getSimpleName();

    private static SpiritManager sInstance = null;
    private static Context mContext = null;


    private SpiritManager(Context context) {
        mContext = context;
    }

    public static SpiritManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpiritManager(context);
        } else {
            // Each later call replaces the static Context, so isShownToday reads config through
            // the latest caller's Context.
            mContext = context;
        }
        return sInstance;
    }

    public boolean isShownToday() {
        long showTime = Config.getSpiritShowTime(mContext);
        return DateTimeUtils.isToday(showTime);
    }


}
