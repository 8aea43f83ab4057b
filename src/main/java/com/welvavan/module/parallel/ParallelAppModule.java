/*
 * Builds a new list with one entry for each package the virtual-app engine reports as installed.
 * Each entry pairs the engine's label with the game id stored for that package in AppSettings.
 */
package com.welvavan.module.parallel;

import android.content.Context;

import com.welvavan.framework.AppFramework;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

/** The apps in the virtual space. */
public class ParallelAppModule {
    /** Asks the virtual-app engine; call it off the main thread. */
    public static List<ParallelAppInfo> getVirtualApps() {
        Context context = AppFramework.getInstance().getAppContext();
        List<ParallelAppInfo> apps = new ArrayList<>();
        for (String packageName : ParallelCore.getInstance().getInstalledPackages()) {
            ParallelAppInfo info = new ParallelAppInfo();
            info.packageName = packageName;
            info.name = ParallelCore.getInstance().getLabel(packageName);
            // Every entry gets the package manager's default activity icon; no icon is read from
            // the package itself.
            info.icon = context.getPackageManager().getDefaultActivityIcon();
            info.appId = AppSettings.getInstance().getVirtualInstallAppId(packageName);
            apps.add(info);
        }
        return apps;
    }
}
