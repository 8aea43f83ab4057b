/*
 * Declares a text field for a topic's body; it adds only the two-argument constructor that layout
 * inflation calls.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The body field of a topic; the publisher puts emoji pictures into its text. */
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
