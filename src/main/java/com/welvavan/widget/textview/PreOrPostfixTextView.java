/*
 * Wraps a caller's content between two fixed strings, such as a count of remaining characters.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows a content between a fixed prefix and postfix, e.g. "还可以输入" 12 "字". */
public class PreOrPostfixTextView extends TextView {
    private static final String PREFIX = "还可以输入";
    private static final String POSTFIX = "字";

    public PreOrPostfixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentText(String content) {
        // For example, setContentText("12") shows the prefix, then 12, then the postfix. A null
        // content appears as the word null.
        setText(PREFIX + content + POSTFIX);
    }
}
