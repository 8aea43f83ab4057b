/*
 * Keeps at most one dialog at a time in the dialog field: each show method builds a Dialog and
 * passes it to replace, which dismisses the previous one, applies the current cancel flags and
 * shows the new one. The confirm, menu and custom dialogs are built on the context given at
 * construction, while the spinner is built on the activity passed to show. Button and item taps
 * clear or dismiss the tracked dialog before calling back, so a callback may open the next dialog
 * and it stays tracked.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;

import java.util.List;

/** One dialog at a time over an activity: a spinner with a message, a question to confirm, a menu of items, or a view of the caller's. */
public class LoadingDialog {
    /** The answer to {@link #showConfirm}. */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Used for the confirm, menu and custom-view dialogs; the spinner uses the activity passed to
     * show instead.
     */
    private final Context context;
    private boolean cancelable;
    private boolean cancelOnTouchOutside;
    /**
     * The dialog shown last, or null after dismiss or a button tap; a dialog closed with back or a
     * touch outside stays referenced here.
     */
    private Dialog dialog;

    public LoadingDialog(Context context) {
        // Defaults: back closes the dialog, a touch outside does not.
        this(context, true, false);
    }

    public LoadingDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        this.context = context;
        this.cancelable = cancelable;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /** Whether back closes the dialogs shown from now on. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Whether a touch outside closes the dialogs shown from now on. */
    public void setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /** The spinner and message; a touch outside closes it only when cancelOnTouchOutside. */
    public void show(Activity activity, String message, boolean cancelOnTouchOutside) {
        // The flag is stored in the field, so it stays in force for every later dialog, not only
        // this spinner.
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        show(activity, message);
    }

    /** Asks the question with the two buttons; either closes it and tells the callback. */
    public void showConfirm(String message, String confirm, String cancel, final ConfirmCallback callback) {
        replace(new AlertDialog.Builder(context, d.avY()).setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cleared before the callback runs, so a dialog the callback opens through
                        // replace is the one left tracked.
                        dialog = null;
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog = null;
                        callback.onCancel();
                    }
                }).create());
    }

    /** Shows the spinner with the message (none when null) over the activity. */
    public void show(Activity activity, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView text = (TextView) view.findViewById(R.id.loading_text);
        text.setText(message);
        // A null message hides the text view entirely (GONE), so it takes no space next to the
        // spinner.
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Built on the given activity rather than the stored context.
        Dialog loading = new Dialog(activity, d.avY());
        loading.setContentView(view);
        replace(loading);
    }

    /** Shows the items' titles; a tap closes the menu and runs the item. */
    public void showMenu(final List<MenuItem> items) {
        // Titles keep the list's order, so the index the dialog passes as which points back to the
        // same MenuItem.
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        // Unlike the other dialogs, the menu builder gets no second constructor argument.
        replace(new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Dismissed before the item runs, so a dialog the item opens is not closed by this
                // call.
                dismiss();
                items.get(which).listener.onClick();
            }
        }).create());
    }

    /** Shows the view as the dialog's content, in the day/night dialog theme. */
    public void showCustomView(View view) {
        Dialog custom = new Dialog(context, d.avY());
        custom.setContentView(view);
        replace(custom);
    }

    public boolean isShowing() {
        // Asks the Dialog itself as well, because the field still holds a dialog the user closed
        // with back or a touch outside.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void replace(Dialog next) {
        // Closing the previous dialog first keeps only one on screen.
        dismiss();
        // The flags are read when each dialog is shown, which is why the setters only affect
        // dialogs shown later.
        next.setCancelable(cancelable);
        next.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog = next;
        next.show();
    }
}
