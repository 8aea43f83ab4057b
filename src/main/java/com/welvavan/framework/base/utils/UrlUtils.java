/*
 * Parses a URL string with Android's Uri and returns its host part, passing null through
 * unchanged.
 */
package com.welvavan.framework.base.utils;

import android.net.Uri;

/** Parts of URLs. */
public class UrlUtils {
    private UrlUtils() {
    }

    /** The host of the URL, or null when it has none. */
    public static String getDomain(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }
}
