/*
 * Shows text with emoji codes turned into pictures. Every text set on the view passes through the
 * one overridden setText, which hands non-empty text to EmojiManager before TextView stores it.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvavan.widget.emoInput.EmojiManager;

/** A text view that shows the emoji codes in its text ("[微笑]") as their pictures, at the text's height. */
public class EmojiTextView extends TextView {
    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0) {
            // The text size in pixels is passed so the pictures match the line height. Null or
            // empty text skips the build and goes to TextView unchanged.
            text = EmojiManager.getInstance().buildSpannable(getContext(), text.toString(), (int) getTextSize(), 0);
        }
        super.setText(text, type);
    }
}
