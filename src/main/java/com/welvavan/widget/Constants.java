/*
 * Holds shared constants that cannot be instantiated. MiVer maps a MIUI version name to one of a
 * few release buckets, and nomi covers a system that is not MIUI.
 */
package com.welvavan.widget;

/**
 * Values shared by the app's widgets and helpers.
 */
public class Constants {
    private Constants() {
    }

    /**
     * The MIUI release the phone runs, or nomi when the system is not MIUI.
     */
    public enum MiVer {
        nomi, v5, v6, v7, v8;

        /**
         * From the value of the system property ro.miui.ui.version.name ("V5", "V6" ...): empty or
         * null is nomi, V5 and earlier are v5, V8 and later (or a name without a number) are v8.
         */
        public static MiVer fromName(String name) {
            if (name == null || name.isEmpty()) {
                return nomi;
            }
            int number;
            try {
                // Every non-digit is dropped before parsing, so "V10" becomes 10 and falls through
                // to v8. A name with no digit at all leaves nothing to parse, so the parse throws.
                number = Integer.parseInt(name.replaceAll("[^0-9]", ""));
            } catch (NumberFormatException e) {
                return v8;
            }
            if (number <= 5) {
                return v5;
            } else if (number == 6) {
                return v6;
            } else if (number == 7) {
                return v7;
            }
            return v8;
        }
    }
}
