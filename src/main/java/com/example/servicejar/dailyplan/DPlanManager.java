/*
 * A process-wide singleton for the daily-plan floating icon. It allows the icon when no show time
 * has been recorded today and loads the icon image from the app's assets.
 */
package com.example.servicejar.dailyplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.servicejar.Config;
import com.example.servicejar.common.util.DateTimeUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 每日计划: its floating icon shows until it is tapped, once a day.
 */
public class DPlanManager {
    static final String ICON_ASSET = "CoreTop/dplan_icon.png";
    private static DPlanManager sInstance = null;
    private Context mContext;

    private DPlanManager(Context context) {
        mContext = context;
    }

    public static DPlanManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DPlanManager(context);
        } else {
            // Each later call replaces the stored context, so the singleton uses the latest
            // caller's context; getInstance is not synchronized.
            sInstance.mContext = context;
        }
        return sInstance;
    }

    public boolean checkIfFloatCanShow() {
        // A stored time of 0, meaning never shown, is not today, so the icon is allowed.
        return !DateTimeUtils.isToday(Config.getDPlanFloatShowTime(mContext));
    }

    public Bitmap getIconBitmap() {
        try (InputStream in = mContext.getAssets().open(ICON_ASSET)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset gives null, and so does an undecodable one, since decodeStream
            // returns null.
            return null;
        }
    }
}
