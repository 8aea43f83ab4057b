package com.welvavan.framework.base.utils;

import android.net.Uri;

import java.io.File;

/** Image addresses. */
public class ImageUtils {
    private ImageUtils() {
    }

    /** The URI of an image given as a URL or as a path on the device. */
    public static Uri parseImageUri(String image) {
        if (image == null) {
            return Uri.EMPTY;
        }
        return image.startsWith("/") ? Uri.fromFile(new File(image)) : Uri.parse(image);
    }
}
