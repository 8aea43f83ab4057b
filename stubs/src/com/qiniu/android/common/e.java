/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android), whose jars on Maven Central lack the members the
 * app calls: a zone, which names the host that takes uploads. The host is the setting qiniu.upload.host; by
 * default the app's server (bbs.server), whose stand-in takes the uploads.
 */
package com.qiniu.android.common;

public class e {
    /** The zone the app uploads to. */
    public static final e exb = new e();

    public String upHost() {
        String server = System.getProperty("bbs.server", "http://127.0.0.1:8081");
        return System.getProperty("qiniu.upload.host", server);
    }
}
