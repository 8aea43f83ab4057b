/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): how an upload request ended.
 */
package com.qiniu.android.http;

public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** The upload was taken (HTTP 200). */
    public boolean avy() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
