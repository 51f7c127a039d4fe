/*
 * Forwards a statistics map to ServiceHelper.sendReport, which sends each entry as a query
 * parameter.
 */
package com.example.servicejar;

import android.content.Context;

import java.util.Map;

public class ApiFactory {
    public static final String TABLE_DATA_UPDATE = "com.example.servicejar.TABLE_DATA_UPDATE";

    public static void tongji(Context context, Map<String, String> map) {
        ServiceHelper.sendReport(context, map);
    }
}
