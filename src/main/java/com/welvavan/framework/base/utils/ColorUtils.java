/*
 * Checks colour text by trying Android's own parser.
 */
package com.welvavan.framework.base.utils;

import android.graphics.Color;

/** Colours given as text. */
public class ColorUtils {
    private ColorUtils() {
    }

    /** Whether Color.parseColor takes the text ("#RRGGBB", "#AARRGGBB" or a colour's name). */
    public static boolean isValidColor(String color) {
        // Null counts as invalid without reaching the parser.
        if (color == null) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
