/*
 * Formats a count of seconds as a clock-style string, adding an hours field only when there is at
 * least one hour.
 */
package com.welvavan.framework.base.utils;

import java.util.Locale;

/** Text forms of durations. */
public class TimeUtils {
    private TimeUtils() {
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(long seconds) {
        long h = seconds / 3600;
        // Minutes wrap at 60 because whole hours are printed separately: 3725 gives h = 1, m = 62
        // % 60 = 2, s = 5, so "1:02:05".
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
