package com.welvavan;

import android.content.Context;
import android.os.Environment;

import com.welvavan.framework.AppFramework;

import java.io.File;

/** The app's folders on the device. */
public class AppPaths {
    private AppPaths() {
    }

    private static String dir(String name) {
        Context context = AppFramework.getInstance().getAppContext();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where downloads are stored; ends with a separator. */
    public static String getDownloadDir() {
        return dir("download");
    }

    /** The device's ringtone folder, where downloaded ringtones go; ends with a separator. */
    public static String getRingDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
