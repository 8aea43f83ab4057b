/*
 * Builds the app's storage paths: private ones under the external files folder, or the internal
 * files folder when external storage is missing, and shared ones under the public ringtone and
 * DCIM folders.
 */
package com.welvavan;

import android.content.Context;
import android.os.Environment;

import com.welvavan.framework.AppFramework;

import java.io.File;

/** The app's folders on the device. */
public class AppPaths {
    private static final String SAVE_VIDEO_DIR_NAME = "SaveVideo";

    private AppPaths() {
    }

    private static String dir(String name) {
        Context context = AppFramework.getInstance().getAppContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, hence the fall
        // back to internal storage.
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // Runs on every call; the mkdirs result is not checked, and an existing folder is left as
        // it is.
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly, so getCropImagePath(2)
        // yields .../crop/crop_2.jpg.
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

    /** The gallery's folder of saved topic videos (in DCIM, so the gallery lists them). */
    public static String getSaveVideoDir() {
        // Unlike the others, this path has no trailing separator and the folder is not created
        // here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                SAVE_VIDEO_DIR_NAME).getAbsolutePath();
    }

    public static String getSaveVideoDirName() {
        return SAVE_VIDEO_DIR_NAME;
    }

    /** The file of the index-th cropped picture. */
    public static String getCropImagePath(int index) {
        return dir("crop") + "crop_" + index + ".jpg";
    }

    /** A saved screenshot's file by its name; null or "" gives the folder (ending with a separator). */
    public static String getScreenshotPath(String name) {
        return dir("screenshot") + (name == null ? "" : name);
    }

    /** A screenshot thumbnail's file by its name. */
    public static String getThumbPath(String name) {
        // A null name is not special here and becomes the text "null".
        return dir("screenshot-thumb") + name;
    }

    /** A new file name for a picture made now (the file itself is not made). */
    public static String createTempImagePath() {
        // Names repeat within one millisecond, so two calls in the same millisecond share one
        // path.
        return dir("temp") + "img_" + System.currentTimeMillis() + ".jpg";
    }

    /** Where pictures are made ready for upload; ends with a separator. */
    public static String getCachePath() {
        return dir("cache");
    }

    /** Where interrupted uploads keep their progress; ends with a separator. */
    public static String getRecordPath() {
        return dir("upload-record");
    }
}
