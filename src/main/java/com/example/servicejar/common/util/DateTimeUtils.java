/*
 * Reports whether a millisecond timestamp falls on the current calendar day in the default time
 * zone by comparing year and day of year; 0 lands in 1970 and gives false.
 */
package com.example.servicejar.common.util;

import java.util.Calendar;

public class DateTimeUtils {

    public static boolean isToday(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
