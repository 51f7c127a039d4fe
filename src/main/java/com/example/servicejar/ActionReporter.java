/*
 * Stores string values in a named SharedPreferences file and reads any value back. loadValue goes
 * through the raw map, so it returns whatever type was stored, or defValue when the key is absent.
 */
package com.example.servicejar;

import android.content.Context;

public class ActionReporter {

	public static final String PREFS_NAME = "action_reporter";

	public static void saveValue(Context ctx, String prefsName, String key, String value) {
		// commit writes synchronously and returns only after the value is on disk.
		ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static Object loadValue(Context ctx, String prefsName, String key, Object defValue) {
		Object value = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll().get(key);
		return value == null ? defValue : value;
	}
}
