/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): told on the main thread how much is sent (0 to 1).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
