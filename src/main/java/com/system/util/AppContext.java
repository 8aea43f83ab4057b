/*
 * A static wrapper that reads the context from the framework singleton on every call; nothing is
 * cached.
 */
package com.system.util;

import android.content.Context;

import com.welvavan.framework.AppFramework;

/**
 * The application context for the file-transfer code.
 */
public class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return AppFramework.getInstance().getAppContext();
    }
}
