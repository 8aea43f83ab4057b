/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): text helpers.
 */
package com.qiniu.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class i {
    private i() {
    }

    /** The text in URL-safe Base64 (no padding, no line breaks), usable in names and addresses. */
    public static String nk(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
