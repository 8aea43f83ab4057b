/*
 * Resolves the theme and video folders, creating them on every call so callers can write into them
 * straight away.
 */
package com.welvavan.utils;

import android.content.Context;

import com.welvavan.framework.AppFramework;

import java.io.File;

/** Folders of the app's stored content. */
public class StorageUtils {
    private StorageUtils() {
    }

    /** Where downloaded themes are kept and unzipped. */
    public static String getThemeDir() {
        Context context = AppFramework.getInstance().getAppContext();
        File dir = new File(context.getFilesDir(), "theme");
        // The result of mkdirs is ignored; it is false both when creation fails and when the
        // folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where recorded and trimmed clips are kept. */
    public static File getVideoDir() {
        Context context = AppFramework.getInstance().getAppContext();
        // Null when external storage is unavailable; clips then go under the internal files folder
        // instead.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "video");
        dir.mkdirs();
        return dir;
    }
}
