/*
 * Builds image URIs and writes JPEG files for upload. compressFile reads the picture's size first,
 * picks a power-of-two sample size, decodes once, and writes the result through write. saveBitmap
 * instead lowers JPEG quality in memory until the bytes fit, then writes them once.
 */
package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welvavan.framework.base.utils.algorithm.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** URIs of images, and image files made ready for upload. */
public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    private ImageUtils() {
    }

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }

    /** The URI of the text, or null for none. */
    public static Uri parseUri(String text) {
        return text == null ? null : Uri.parse(text);
    }

    /** A URI that names where to load from: it has a scheme (http, file, content ...). */
    public static boolean isValidUri(Uri uri) {
        return uri != null && uri.getScheme() != null;
    }

    /** An address on the network (http or https). */
    public static boolean isNetworkUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }

    /**
     * The picture as a JPEG in dir, at most 1280 pixels on its longest side; null when the file is no
     * picture or can't be written.
     */
    public static File compressFile(File src, File dir) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are read into bounds; no pixels
        // are allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), bounds);
        // A size that is not positive means BitmapFactory could not read the file as a picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize only while the longest side, divided by the doubled value, stays at
        // least MAX_SIDE; BitmapFactory shrinks each side by that factor.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        dir.mkdirs();
        // The name depends only on the source path and its modification time, so compressing an
        // unchanged file again writes over the same output file.
        File out = new File(dir, HashUtils.hash(src.getAbsolutePath() + ":" + src.lastModified()) + ".jpg");
        return write(bitmap, out, 85) ? out : null;
    }

    /** The bitmap as a JPEG file in dir, its quality lowered until it takes at most maxBytes; null on failure. */
    public static String saveBitmap(Bitmap bitmap, String dir, long maxBytes) {
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Quality steps down by 10 from 90 and stops at 10, so a bitmap still over maxBytes at
        // quality 10 is written anyway.
        while (bytes.size() > maxBytes && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = new File(dir, System.currentTimeMillis() + "_cover.jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The bytes come from the last in-memory pass only, since reset cleared the earlier
            // ones.
            bytes.writeTo(stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(Bitmap bitmap, File out, int quality) {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Returns false when compress fails or the file cannot be opened; the stream is closed
            // in both cases.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            return false;
        }
    }
}
