package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;

/** Bitmap sizes. */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /** The bitmap drawn at width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
