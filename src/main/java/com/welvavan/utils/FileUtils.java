/*
 * Holds the recorded-clip folder path and two small file helpers.
 */
package com.welvavan.utils;

import android.os.Environment;

import com.welvavan.framework.AppFramework;

import java.io.File;

/** The recorder's folder and its files. */
public class FileUtils {
    /** Where recorded clips are written. */
    public static final String VIDEO_DIR = StorageUtils.getVideoDir().getAbsolutePath();

    private FileUtils() {
    }

    public static boolean isSdCardAvailable() {
        // True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        // File.delete reports failure only through its return value, and this method returns
        // nothing.
        new File(path).delete();
    }
}
