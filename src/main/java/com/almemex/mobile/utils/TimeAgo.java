package com.almemex.mobile.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "Time ago" text in Arabic for a unix time in seconds: minutes, hours and days, then the date
 * once a week has passed.
 */
public class TimeAgo {
    private static final int MINUTE = 60, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;

    public static String getTimeAgo(int time, Context context) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - time;
        if (diff < MINUTE) {
            return "الآن";
        } else if (diff < HOUR) {
            return "منذ " + diff / MINUTE + " دقيقة";
        } else if (diff < DAY) {
            return "منذ " + diff / HOUR + " ساعة";
        } else if (diff < WEEK) {
            return "منذ " + diff / DAY + " يوم";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time * 1000L));
    }
}
