/*
 * A FrameLayout to which each setter adds one inflated layout, placed by gravity at the left,
 * centre or right and vertically centred; every call adds a new view, so calling a setter twice
 * stacks two layouts.
 */
package com.welvavan.framework.base.widget.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** A title bar whose left, centre and right parts are layouts the screen chooses. */
public class TitleBar extends FrameLayout {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftLayout(int layoutRes) {
        add(layoutRes, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setCenterLayout(int layoutRes) {
        add(layoutRes, Gravity.CENTER);
    }

    public void setRightLayout(int layoutRes) {
        add(layoutRes, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    private void add(int layoutRes, int gravity) {
        // Width wraps the content and height fills the bar, so a part fits its own width and takes
        // the bar's full height.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity);
        // Inflating against this view without attaching lets the layout's root read its attributes
        // for a FrameLayout; the explicit params then take the place of its own.
        addView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), params);
    }
}
