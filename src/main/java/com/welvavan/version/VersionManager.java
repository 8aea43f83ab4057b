/*
 * Handles the app's own updates. clearVersionCache deletes old update APKs from the download
 * folder. requestVersion and requestVersionWithTag fetch the configuration and the newest version
 * on a background thread and post the result to the UI thread as an event. Each request parses the
 * body twice, first as SimpleBaseInfo to check for success, then as the full type.
 */
package com.welvavan.version;

import com.welvavan.AppPaths;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.home.ConfigInfo;

import java.io.File;

/** The app's own updates: the tool configuration, the newest version, and old update packages. */
public class VersionManager {
    /**
     * Fixed update package names, deleted exactly as written.
     */
    private static final String[] UPDATE_PACKAGES = {"floor.apk", "welvavan.apk", "iccgame.apk"};
    private static final VersionManager instance = new VersionManager();

    public static VersionManager getInstance() {
        return instance;
    }

    /**
     * Deletes update packages downloaded earlier, so a stale one is never installed: the fixed names and the
     * update dialog's packages ({package}_{versionCode}.apk).
     */
    public void clearVersionCache() {
        for (String name : UPDATE_PACKAGES) {
            // The name is appended by plain concatenation, so it lands inside the folder only when
            // getDownloadDir ends with a separator.
            new File(AppPaths.getDownloadDir() + name).delete();
        }
        // For the package "x.y" this matches files such as "x.y_123.apk", which the fixed names
        // above do not cover.
        String updatePrefix = AppFramework.getInstance().getAppContext().getPackageName() + "_";
        File[] downloads = new File(AppPaths.getDownloadDir()).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the empty array then
        // skips the loop.
        for (File file : downloads == null ? new File[0] : downloads) {
            if (file.getName().startsWith(updatePrefix) && file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

    /** The tool configuration of this package and channel: ModuleEvents 598 (boolean isSucc, ConfigInfo info). */
    public void requestVersion(String packageName, String channel) {
        // The request is built on the calling thread; only the fetch runs on the executor.
        final HttpRequest request = HttpManager.getInstance().url("/app/config")
                .param("package", packageName).param("channel", channel).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body counts as failure without being parsed. On failure the event carries
                // null instead of a ConfigInfo.
                boolean succ = body != null && JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 598, succ,
                        succ ? JsonHelper.fromJson(body, ConfigInfo.class) : null);
            }
        });
    }

    /** The newest version: ModuleEvents 596 (boolean succ, VersionInfo info, String tag). */
    public void requestVersionWithTag(String packageName, String channel, final String tag) {
        final HttpRequest request = HttpManager.getInstance().url("/app/version")
                .param("package", packageName).param("channel", channel).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                boolean succ = body != null && JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc();
                // The tag is passed through so each caller can pick out the reply to its own
                // request.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 596, succ,
                        succ ? JsonHelper.fromJson(body, VersionInfo.class) : null, tag);
            }
        });
    }
}
