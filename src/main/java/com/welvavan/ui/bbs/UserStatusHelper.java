/*
 * Static helper that shows a one-button titled dialog explaining a user's posting restriction,
 * built fresh on every call.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;

import com.welvavan.bbs.R;
import com.welvavan.widget.dialog.standard.TitledDialog;

/** Tells a muted or banned user why they may not post. */
public class UserStatusHelper {
    /**
     * No instances; only the static method is used.
     */
    private UserStatusHelper() {
    }

    /** The server's message for the user's state (a default one when it sent none); confirm closes it. */
    public static void showStatusDialog(Activity activity, int state, String msg) {
        final TitledDialog dialog = new TitledDialog(activity);
        dialog.setTitle(activity.getString(R.string.user_status_title));
        // A null or empty msg falls back to the default text formatted with state, so for state 2
        // the default message carries a 2.
        dialog.setMessage(msg == null || msg.isEmpty() ? activity.getString(R.string.user_status_default, state) : msg);
        dialog.setConfirmText(activity.getString(R.string.user_status_confirm));
        dialog.setConfirmListener(new TitledDialog.OnTitledConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }
}
