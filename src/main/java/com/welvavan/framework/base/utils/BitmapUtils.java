/*
 * Decodes, saves and scales bitmaps through BitmapFactory and Bitmap, with no state of their own.
 */
package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap files and sizes. */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /** The picture in the file, or null when there is none. */
    public static Bitmap decodeFile(String path) {
        // BitmapFactory.decodeFile also returns null for a missing or undecodable file.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap to the file as PNG, making its folder when missing; false when it could not. */
    public static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        // The mkdirs result is ignored; if the folder is still missing, opening the stream fails,
        // and save returns false.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 has no effect; try-with-resources closes the stream
            // in every case.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The bitmap drawn at width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // true turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
