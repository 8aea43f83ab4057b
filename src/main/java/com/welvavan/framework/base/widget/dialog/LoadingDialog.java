package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.simple.colorful.d;

/** The app's dialog in the current day/night dialog theme, showing a view the caller made. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, d.avY());
    }

    /** Shows the view as the dialog's content. */
    public void showCustomView(View view) {
        setContentView(view);
        show();
    }
}
