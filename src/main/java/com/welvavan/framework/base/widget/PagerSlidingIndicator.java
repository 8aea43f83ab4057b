/*
 * A LinearLayout meant to hold tabs above a pager; it declares one callback that supplies the tab
 * text size in pixels and one that hears the position of a tapped tab, and it adds only the
 * inflation constructor.
 */
package com.welvavan.framework.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of tabs over a pager's pages. */
public class PagerSlidingIndicator extends LinearLayout {
    /** The tabs' text size in pixels, asked for each time the tabs are made. */
    public interface TextSizeProvider {
        int getTextSize();
    }

    /** A tap on a tab, before its page shows. */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public PagerSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
