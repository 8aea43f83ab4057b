package com.welvavan.module.parallel;

import com.welvavan.parallel.client.core.ParallelCore;

import java.util.ArrayList;
import java.util.List;

/** The apps in the virtual space. */
public class ParallelAppModule {
    /** Asks the virtual-app engine; call it off the main thread. */
    public static List<ParallelAppInfo> getVirtualApps() {
        List<ParallelAppInfo> apps = new ArrayList<>();
        for (String packageName : ParallelCore.getInstance().getInstalledPackages()) {
            ParallelAppInfo info = new ParallelAppInfo();
            info.packageName = packageName;
            apps.add(info);
        }
        return apps;
    }
}
