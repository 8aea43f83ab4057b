/*
 * Adds nothing to ViewPager: both constructors pass their arguments straight through.
 */
package com.welvavan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The home screen's pager of tab pages. */
public class InterceptViewPager extends ViewPager {
    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
