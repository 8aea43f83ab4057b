package com.welvavan.utils;

/** Text helpers. */
public class StringUtils {
    private StringUtils() {
    }

    /** The text cut to maxLength characters, with "..." after a cut; null stays null. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
