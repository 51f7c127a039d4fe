/*
 * Exposes one boolean read from the ad_config preferences file, used as the switch for
 * floating-icon ads.
 */
package com.example.servicejar;

import android.content.Context;

public class AdConfig {
    public static final String PREFS_NAME = "ad_config";
    public static final String KEY_FLOAT_ICON_AD_ENABLE = "float_icon_ad_enable";

    /** the floating-icon master switch: on unless set off */
    public static boolean isFloatIconAdEnable(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FLOAT_ICON_AD_ENABLE, true);
    }
}
