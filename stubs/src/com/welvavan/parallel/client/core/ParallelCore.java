// Stands in for the virtual-app engine (running apps in a virtual space), which cannot be rebuilt here.
package com.welvavan.parallel.client.core;

import android.content.Context;
import android.content.pm.PackageInfo;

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
            }
            result.isSuccess = true;
            result.packageName = info.packageName;
        }
        return result;
    }

    public synchronized void uninstallApp(String packageName, int userId) {
        installed.remove(packageName);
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
