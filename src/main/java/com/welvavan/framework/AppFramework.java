/*
 * Keeps one process-wide instance holding the application context and a main-looper Handler. Both
 * are filled by init, which must run before getAppContext, getMainHandler or isDebug return
 * anything usable. The virtual-engine checks both come down to ParallelEnvironment.isSupported.
 */
package com.welvavan.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

/** Holds the application context and the main-thread handler for code without a Context of its own. */
public class AppFramework {
    private static final AppFramework instance = new AppFramework();

    private Context appContext;
    private Handler mainHandler;

    public static AppFramework getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Stores the application context, so an Activity passed in is not kept alive by this
        // singleton.
        appContext = context.getApplicationContext();
        // Bound to the main looper, so anything posted to it runs on the main thread, whichever
        // thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public Context getAppContext() {
        return appContext;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /** Whether the device can run the virtual space. */
    public static boolean isVirtualEngineAvailable() {
        return com.welvavan.parallel.ParallelEnvironment.isSupported();
    }

    /** Whether the virtual space can install apps now; the engine is ready whenever it is available. */
    public boolean isVirtualEngineReady() {
        return isVirtualEngineAvailable();
    }

    public boolean isDebug() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
