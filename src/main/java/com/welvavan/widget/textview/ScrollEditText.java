/*
 * Lets a drag scroll the field's own text instead of the page around it, but only while the text
 * can still scroll up or down.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** A long text field inside a scrolling page: a drag over it scrolls its own text while it has more to show. */
public class ScrollEditText extends EditText {
    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // The parent is asked not to intercept for the rest of the gesture, and UP or CANCEL
            // passes false so the parent gets touches back afterwards.
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
