/*
 * Calendar and SimpleDateFormat helpers, working in the device's default time zone.
 */
package com.welvavan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times as the app stamps them and as lists show them. */
public class DateUtil {
    private DateUtil() {
    }

    /** The year of the time (milliseconds since 1970). */
    public static int getYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    /** This hour, as "yyyyMMddHH": answers stamped with it count as fresh until the hour ends. */
    public static String getNowHour() {
        // HH is the 24-hour clock, so 2 a.m. and 2 p.m. give different stamps.
        return new SimpleDateFormat("yyyyMMddHH", Locale.CHINA).format(new Date());
    }

    /** A time (milliseconds since 1970) as "刚刚", "N分钟前", "N小时前", "昨天 HH:mm", or "yyyy-MM-dd". */
    public static String formatTime(long millis) {
        long now = System.currentTimeMillis();
        long ago = now - millis;
        // The buckets are checked in order, so each branch only sees times older than the one
        // before. A future time (ago below 0) skips every relative form and falls through to the
        // date.
        if (ago >= 0 && ago < 60 * 1000L) {
            return "刚刚";
        }
        if (ago >= 0 && ago < 60 * 60 * 1000L) {
            // Minutes are whole and truncated; for example, ago of 150000 ms gives 2分钟前.
            return ago / (60 * 1000L) + "分钟前";
        }
        // These steps set today to this day's midnight.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // This bucket covers an hour or more ago but still since midnight, in truncated hours. For
        // example, ago of 5400000 ms (90 minutes) gives 1小时前.
        if (ago >= 0 && millis >= today.getTimeInMillis()) {
            return ago / (60 * 60 * 1000L) + "小时前";
        }
        // This bucket covers times before midnight but within the 24 hours before it.
        if (ago >= 0 && millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
