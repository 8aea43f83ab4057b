/*
 * Static reads of the user's settings from PreferenceHelper.
 */
package com.welvavan.ui.settings;

import com.welvavan.utils.PreferenceHelper;

/** The user's settings. */
public class SettingsPrefs {
    /**
     * Private, so the class is used only through its static methods.
     */
    private SettingsPrefs() {
    }

    /** Whether downloads that are not finished or used are deleted when their screen closes (off unless set). */
    public static boolean isClearDownloadOnExit() {
        return PreferenceHelper.getInstance().getBoolean("clear_download_on_exit", false);
    }
}
