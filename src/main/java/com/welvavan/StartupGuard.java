/*
 * Compares the version code saved by setStartupDone with the installed one, so the guard reads
 * false again once an update changes the version code.
 */
package com.welvavan;

import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.utils.PreferenceHelper;

/** Whether the start-up work (BBSAppStart) has run for the installed version. */
public class StartupGuard {
    private static final String KEY = "startup_done_version";

    public static boolean isStartupDone() {
        // With nothing saved yet, the default -1 comes back and the check fails.
        return PreferenceHelper.getInstance().getInt(KEY, -1)
                == AndroidApkPackage.getVersionCode(AppFramework.getInstance().getAppContext());
    }

    public static void setStartupDone() {
        PreferenceHelper.getInstance().putInt(KEY,
                AndroidApkPackage.getVersionCode(AppFramework.getInstance().getAppContext()));
    }
}
