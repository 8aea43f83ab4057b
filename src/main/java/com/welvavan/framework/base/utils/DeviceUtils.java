/*
 * Compares the running system's SDK level with fixed version codes; each method is true on that
 * version and on every later one.
 */
package com.welvavan.framework.base.utils;

import android.os.Build;

/** What the device's Android version offers. */
public class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean hasHoneycomb() {
        // SDK_INT is the level of the system the app runs on, not the level the app targets.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** The scaling video view draws on a TextureView, which needs Ice Cream Sandwich. */
    public static boolean isScalableVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
