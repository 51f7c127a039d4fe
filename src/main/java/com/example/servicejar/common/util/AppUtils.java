/*
 * Package helpers. They check whether a package is installed, launch an installed app through
 * ApplyActivity's launch-intent helpers, and schedule the system installer for an APK file through
 * an alarm.
 */
package com.example.servicejar.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.example.servicejar.ApplyActivity;
import com.example.servicejar.GoogleDownloader;

import java.io.File;

public class AppUtils {

    public static boolean hasPackage(Context context, String packageName) {
        try {
            // A null name returns false without a lookup; an unknown package throws
            // NameNotFoundException, which is also reported as false.
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startApp(Context context, String packageName) {
        Intent intent = ApplyActivity.buildLaunchIntent(packageName, ApplyActivity.findLauncherActivity(context, packageName));
        // When the helpers give no intent, nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** an alarm, a second from now, opens the system installer on the file */
    public static void installAppByAlarm(Context context, File file) {
        // The file URI is part of the intent's data, so different files give different pending
        // intents even with the same request code 0.
        PendingIntent pending = PendingIntent.getActivity(context, 0, GoogleDownloader.installIntent(file), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; on newer systems set is inexact and
        // may deliver later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pending);
    }
}
