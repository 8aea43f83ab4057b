/*
 * Stores each record as one string, the folder and the name joined by a newline, under the
 * download's URL; getRecord splits at the last newline, so only the name must be free of newlines.
 */
package com.welvavan.controller.record.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.AppFramework;

/** The record of each finished download, by its URL, kept in a preference file of its own. */
public class DownloadRecordCache {
    private static final DownloadRecordCache instance = new DownloadRecordCache();

    public static DownloadRecordCache getInstance() {
        return instance;
    }

    /**
     * The preference file is looked up on every call, so the app context must be available
     * whenever the cache is used.
     */
    private SharedPreferences store() {
        return AppFramework.getInstance().getAppContext().getSharedPreferences("download_records", Context.MODE_PRIVATE);
    }

    public void addRecord(String url, DownloadRecord record) {
        // apply writes to disk in the background; a getRecord right after already sees the new
        // value in memory.
        store().edit().putString(url, record.dir + "\n" + record.name).apply();
    }

    public DownloadRecord getRecord(String url) {
        String value = store().getString(url, null);
        if (value == null) {
            return null;
        }
        int split = value.lastIndexOf('\n');
        return new DownloadRecord(value.substring(0, split), value.substring(split + 1));
    }

    public void removeRecord(String url) {
        store().edit().remove(url).apply();
    }
}
