/*
 * A plain holder filled by StreamCore and DownloadRecordCache; new File(dir, name) gives the
 * file's path.
 */
package com.welvavan.controller.record;

/** Where a finished download's file is: its folder, as the order named it, and its file name. */
public class DownloadRecord {
    public String dir;
    public String name;

    public DownloadRecord(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
}
