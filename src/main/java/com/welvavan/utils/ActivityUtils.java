/*
 * Tracks added editor screens through weak references and sets the status bar colour of a screen.
 */
package com.welvavan.utils;

import android.app.Activity;

import com.simple.colorful.d;
import com.welvavan.bbs.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The app's open editor screens, and the system bars' colour. */
public class ActivityUtils {
    /**
     * Weak references let a listed activity still be garbage-collected after it closes.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityUtils() {
    }

    /** Keeps the screen among the open editor screens. */
    public static synchronized void addActivity(Activity activity) {
        // The method is synchronized so concurrent adds do not corrupt the shared ArrayList.
        activities.add(new WeakReference<>(activity));
    }

    /** The status bar takes the title bar's colour of the current day/night mode. */
    public static void initSystemBar(Activity activity) {
        activity.getWindow().setStatusBarColor(d.getColor(activity, R.attr.backgroundTitleBar));
    }
}
