/*
 * Applies window-level styling to an activity. It sets the status bar colour from the theme
 * attribute backgroundTitleBar, resolved through d.getColor.
 */
package com.welvavan.widget;

import android.app.Activity;

import com.simple.colorful.d;
import com.welvavan.bbs.R;

/** The window around a screen's content. */
public class WindowHelper {
    private WindowHelper() {
    }

    /** The status bar takes the title bar's colour of the day or night theme. */
    public static void setup(Activity activity) {
        activity.getWindow().setStatusBarColor(d.getColor(activity, R.attr.backgroundTitleBar));
    }
}
