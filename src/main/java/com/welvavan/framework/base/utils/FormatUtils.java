/*
 * Formats byte counts for display.
 */
package com.welvavan.framework.base.utils;

import java.util.Locale;

/** Text forms of numbers. */
public class FormatUtils {
    private FormatUtils() {
    }

    /** A byte count as B, KB, MB or GB, e.g. 1536 gives "1.5KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 per step but stops at GB: 1,572,864 bytes gives "1.5MB", and a value
        // past 1024 GB stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
