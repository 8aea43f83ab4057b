/*
 * Static helpers for the virtual space: the plugin's fixed package name, icon and download path,
 * and deletion of a game's files. Deletion is a recursive walk that removes children before their
 * folder. It throws IOException at the first entry it cannot remove, leaving whatever was already
 * deleted gone. Targets are the virtual-space data folder from ParallelCore and the backup folder
 * from GameDataUtils.backupDir.
 */
package com.welvavan.utils;

import android.content.Context;

import com.welvavan.AppPaths;
import com.welvavan.bbs.R;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.module.ResDbInfo;
import com.welvavan.parallel.ParallelEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;

import java.io.File;
import java.io.IOException;

/** The virtual space's plugin and the files of the games installed in it. */
public class ParallelUtils {
    private static final String PLUGIN_PACKAGE = "com.welvavan.parallel.plugin";

    private ParallelUtils() {
    }

    /** The app on the device that the virtual space needs on devices it cannot run on alone. */
    public static String getPluginPackageName() {
        return PLUGIN_PACKAGE;
    }

    public static boolean needPlugin() {
        return ParallelEnvironment.isPluginRequired();
    }

    public static int getPluginIconRes() {
        return R.drawable.ic_parallel_plugin;
    }

    /** Where the plugin's package is kept for installing. */
    public static String getPluginApkPath() {
        // No separator is added between the download folder and the file name.
        return AppPaths.getDownloadDir() + PLUGIN_PACKAGE + ".apk";
    }

    public static void killApp(Context context, String packageName) {
        ParallelCore.getInstance().killApp(packageName, 0);
    }

    /** Deletes the game's data in the virtual space and its backup. */
    public static void deleteGameFiles(Context context, long appId) throws IOException {
        ResDbInfo info = ResourceDbManager.getInstance().getRecord(appId);
        // Without a resource record the virtual-space data folder cannot be located, so only the
        // backup is deleted.
        if (info != null) {
            delete(ParallelCore.getInstance().getDataDir(info.packname));
        }
        delete(GameDataUtils.backupDir(context, appId));
    }

    /** Forgets that the package was installed into the virtual space. */
    public static void removeGameRecord(String packageName) {
        AppSettings.getInstance().removeVirtualInstall(packageName);
    }

    /** Empties the package's data folder in the virtual space. */
    public static void clearAppData(Context context, String packageName, long appId) throws IOException {
        File dir = ParallelCore.getInstance().getDataDir(packageName);
        // The folder is removed with everything in it and then recreated empty.
        delete(dir);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /** Deletes the backup of the game's data kept beside the virtual space. */
    public static void clearAppStorage(Context context, String packageName, long appId) throws IOException {
        delete(GameDataUtils.backupDir(context, appId));
    }

    private static void delete(File file) throws IOException {
        // listFiles is null for a plain file or a missing path, so those go straight to deleting
        // themselves.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A missing path is not an error, because exists() is false and nothing is thrown.
        // Children are deleted first, since a non-empty folder cannot be deleted.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
