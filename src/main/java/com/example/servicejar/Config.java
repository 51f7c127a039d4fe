/*
 * Keeps last-shown timestamps for three floating features in the servicejar_config preferences
 * file, all through the private getTime and setTime pair. A key never written reads as 0, which
 * DateTimeUtils.isToday treats as a day long past. As a result, a feature counts as not shown
 * today until its setter has run.
 */
package com.example.servicejar;

import android.content.Context;

public class Config {
    private static final String PREFS_NAME = "servicejar_config";
    private static final String FLOAT_ICON_SHOW_TIME = "float_icon_show_time";
    private static final String DPLAN_FLOAT_SHOW_TIME = "dplan_float_show_time";
    private static final String SPIRIT_SHOW_TIME = "spirit_show_time";

    public static long getFloatIconShowTime(Context context) {
        return getTime(context, FLOAT_ICON_SHOW_TIME);
    }

    public static void setFloatIconShowTime(Context context, long time) {
        setTime(context, FLOAT_ICON_SHOW_TIME, time);
    }

    public static long getDPlanFloatShowTime(Context context) {
        return getTime(context, DPLAN_FLOAT_SHOW_TIME);
    }

    public static void setDPlanFloatShowTime(Context context, long time) {
        setTime(context, DPLAN_FLOAT_SHOW_TIME, time);
    }

    public static long getSpiritShowTime(Context context) {
        return getTime(context, SPIRIT_SHOW_TIME);
    }

    private static long getTime(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    private static void setTime(Context context, String key, long time) {
        // commit writes synchronously, so a following read through getTime already sees the new
        // time.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, time).commit();
    }
}
