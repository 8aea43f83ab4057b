/*
 * Holds one shared flag for whether the float is shown: true at start, cleared by hideFloat and
 * set back by onFloatActivityFinished. All three methods lock the one instance, so a change made
 * on one thread is seen on others.
 */
package com.welvavan.ui.base;

/**
 * The floating tools button over other apps (the float itself is not part of this app's code). It hides while a
 * tools screen it opened is up; when that screen closes the float shows again.
 */
public class FloatManager {
    private static final FloatManager instance = new FloatManager();
    private boolean floatShown = true;

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        return instance;
    }

    /** The float opens a tools screen over itself. */
    public synchronized void hideFloat() {
        floatShown = false;
    }

    /** A tools screen the float opened has closed: the float comes back. */
    public synchronized void onFloatActivityFinished() {
        floatShown = true;
    }

    public synchronized boolean isFloatShown() {
        return floatShown;
    }
}
