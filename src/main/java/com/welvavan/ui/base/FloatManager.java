package com.welvavan.ui.base;

/**
 * The floating tools button over other apps. A tools screen it opened covers it; when that screen closes the
 * float is shown again.
 */
public class FloatManager {
    private static final FloatManager instance = new FloatManager();
    private boolean floatShown;

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        return instance;
    }

    /** A tools screen the float opened has closed: the float comes back. */
    public synchronized void onFloatActivityFinished() {
        floatShown = true;
    }

    public synchronized boolean isFloatShown() {
        return floatShown;
    }
}
