/*
 * Turns a photo's EXIF orientation tag into the degrees that make it stand upright.
 */
package com.welvavan.framework.base.utils;

import android.media.ExifInterface;

import java.io.IOException;

/** What a photo's EXIF data says. */
public class ExifUtils {
    private ExifUtils() {
    }

    /** How far the photo is to be turned to stand upright: 0, 90, 180 or 270 degrees. */
    public static int getRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, so a photo without an orientation tag
            // gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, undefined and the mirrored orientations (flips and transposes) all land
                // here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
