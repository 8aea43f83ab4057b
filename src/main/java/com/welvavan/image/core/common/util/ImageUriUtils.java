/*
 * Converts a stored path or URI string into a Uri for loading.
 */
package com.welvavan.image.core.common.util;

import android.net.Uri;

import java.io.File;

/** Turns the paths the app stores into URIs the image views load. */
public class ImageUriUtils {
    private ImageUriUtils() {
    }

    /** A string with a scheme (http, file, content ...) is parsed as it is; a plain path becomes a file URI. */
    public static Uri toUri(String path) {
        Uri uri = Uri.parse(path);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(path));
    }
}
