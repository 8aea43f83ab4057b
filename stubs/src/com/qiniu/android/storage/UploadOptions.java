/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): options of one upload; only the progress
 * handler is used here.
 */
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final UpProgressHandler progressHandler;

    /** params, mimeType, checkCrc and cancellationSignal are not used by this replacement. */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
            UpProgressHandler progressHandler, Object cancellationSignal) {
        this.progressHandler = progressHandler;
    }
}
