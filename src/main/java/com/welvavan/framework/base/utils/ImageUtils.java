package com.welvavan.framework.base.utils;

import android.net.Uri;

import java.io.File;

/** URIs of images. */
public class ImageUtils {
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
}
