// Stands in for the virtual-app engine (running apps in a virtual space), which cannot be rebuilt here.
package com.welvavan.parallel.client.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.welvavan.framework.AppFramework;
import com.welvavan.parallel.remote.InstallResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The virtual space: remembers in memory the packages installed in it, with their version codes.
 * Installing reads the APK's package name and version with PackageManager; nothing is run.
 */
public class ParallelCore {
    private static final ParallelCore instance = new ParallelCore();

    private final Map<String, Integer> installed = new HashMap<>();
    private final Map<String, String> labels = new HashMap<>();

    /** Lets the caller change the icon and name of a shortcut before it is made. */
    public interface ShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    public static ParallelCore getInstance() {
        return instance;
    }

    /** The packages installed in the virtual space. */
    public synchronized List<String> getInstalledPackages() {
        return new ArrayList<>(installed.keySet());
    }

    public synchronized boolean isInstalled(String packageName) {
        return installed.containsKey(packageName);
    }

    /** Whether the package is installed in the virtual space at this version code. */
    public synchronized boolean isVersionInstalled(String packageName, int versionCode) {
        Integer version = installed.get(packageName);
        return version != null && version == versionCode;
    }

    public InstallResult installPackage(String apkPath, int flags) {
        Context context = AppFramework.getInstance().getAppContext();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        InstallResult result = new InstallResult();
        if (info != null) {
            synchronized (this) {
                installed.put(info.packageName, info.versionCode);
                CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.nonLocalizedLabel;
                labels.put(info.packageName, label == null ? info.packageName : label.toString());
            }
            result.isSuccess = true;
            result.packageName = info.packageName;
        }
        return result;
    }

    public synchronized void uninstallApp(String packageName, int userId) {
        installed.remove(packageName);
        labels.remove(packageName);
    }

    /** The installed package's label (its package name when it has none); null when it is not installed. */
    public synchronized String getLabel(String packageName) {
        return labels.get(packageName);
    }

    /** Stops the package's processes in the virtual space; this stand-in runs none. */
    public void killApp(String packageName, int userId) {
    }

    /**
     * Asks the launcher for a shortcut that starts the installed package in the virtual space (the app's
     * ParallelGameLauncherActivity), with the name and icon the listener gives.
     */
    public void createShortcut(int userId, String packageName, ShortcutListener listener) {
        String label = getLabel(packageName);
        if (label == null) {
            return;
        }
        Context context = AppFramework.getInstance().getAppContext();
        Drawable drawable = context.getPackageManager().getDefaultActivityIcon();
        Bitmap icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        drawable.draw(new Canvas(icon));
        Intent launch = new Intent().setComponent(new ComponentName(context.getPackageName(),
                "com.welvavan.ui.parallel.ParallelGameLauncherActivity"))
                .putExtra("packageName", packageName).putExtra("userId", userId).putExtra("shortcut", true);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, listener.getName(label))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, listener.getIcon(icon));
        context.sendBroadcast(shortcut);
    }

    /** Prepares an installed package's code for its first start; fails when it is not installed. */
    public void preOptimize(String packageName) throws IOException {
        if (!isInstalled(packageName)) {
            throw new IOException(packageName + " is not installed in the virtual space");
        }
    }

    /** The folder that holds the data of a package in the virtual space. */
    public File getDataDir(String packageName) {
        return new File(AppFramework.getInstance().getAppContext().getFilesDir(), "parallel/" + packageName);
    }
}
