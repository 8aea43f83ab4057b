/*
 * A ProgressBar given the platform's horizontal style as its default, so it draws as a bar rather
 * than a spinner.
 */
package com.welvavan.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar of a download's row. */
public class StateProgressBar extends ProgressBar {
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
