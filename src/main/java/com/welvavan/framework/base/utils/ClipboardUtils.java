/*
 * Copies plain text to the system clipboard, taking the context from AppFramework so callers need
 * none.
 */
package com.welvavan.framework.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.welvavan.framework.AppFramework;

/** The system clipboard. */
public class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copyText(String text) {
        Context context = AppFramework.getInstance().getAppContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and setting it replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
