/*
 * Copies a game's external data folder into the app's private files under game_backup/<appId>, and
 * later copies that backup into the virtual space's data folder for the package. backupGameData
 * throws on copy errors, while restoreGameData logs them and returns. Both use the recursive copy,
 * which merges into the target and overwrites files with the same name. ParallelUtils uses the
 * same backupDir to delete the backup.
 */
package com.welvavan.utils;

import android.content.Context;
import android.os.Environment;

import com.welvavan.framework.AppFramework;
import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;
import com.welvavan.parallel.client.core.ParallelCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Game data for games installed in the virtual space: the game's data folder on the device
 * (Android/data/&lt;package&gt;) is copied to a backup per app id, which is restored into the
 * virtual space.
 */
public class GameDataUtils {
    private static final String TAG = "GameDataUtils";

    private GameDataUtils() {
    }

    public static void preOptimize(String packageName) throws IOException {
        ParallelCore.getInstance().preOptimize(packageName);
    }

    public static void backupGameData(Context context, String packageName, long appId) throws IOException {
        File source = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        // A game with no data folder is not an error: nothing is copied and no backup folder is
        // made.
        if (source.isDirectory()) {
            copy(source, backupDir(context, appId));
        }
    }

    public static void restoreGameData(ResDbInfo info) {
        // The backup is found by the record's appid, the same id backupGameData was given.
        File backup = backupDir(AppFramework.getInstance().getAppContext(), info.appid);
        if (!backup.isDirectory()) {
            return;
        }
        try {
            copy(backup, ParallelCore.getInstance().getDataDir(info.packname));
        } catch (IOException e) {
            // The failure is logged rather than thrown, so callers carry on without knowing the
            // restore ended early.
            Logger.e(TAG, "restore game data of %s failed", info.packname, e);
        }
    }

    /**
     * This is package-private so ParallelUtils can delete the same folder. For example, appId 42
     * gives <filesDir>/game_backup/42.
     */
    static File backupDir(Context context, long appId) {
        return new File(context.getFilesDir(), "game_backup/" + appId);
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // mkdirs also creates missing parents. An existing folder is reused, so the copy
            // merges into it.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            // listFiles returns null when the folder cannot be listed; that case is treated as
            // empty.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            // FileOutputStream truncates an existing target, so files are overwritten, not
            // appended to.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The copy runs in 8 KB chunks. read returns at least one byte until end of file,
                // then -1, which stops the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when a read
                // or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
