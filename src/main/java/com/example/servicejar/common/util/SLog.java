/*
 * Routes messages to Android's Log with the given tag, at debug and error levels.
 */
package com.example.servicejar.common.util;

import android.util.Log;

public class SLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
