/*
 * Gives the app's activities one helper that can put the window in full screen before setting the
 * layout.
 */
package com.welvavan.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/** Base of the app's activities. */
public class BaseActivity extends FragmentActivity {
    /** The layout as the screen's content; full screen hides the status bar over it. */
    protected void setContentLayout(int layoutResID, boolean fullScreen) {
        // The flag is only ever added, never cleared here, so a later call with false does not
        // leave full screen.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(layoutResID);
    }
}
