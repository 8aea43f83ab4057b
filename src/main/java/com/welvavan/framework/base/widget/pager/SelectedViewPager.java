/*
 * A ViewPager subclass that forwards only the inflation constructor, so it can be declared in XML
 * layouts.
 */
package com.welvavan.framework.base.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of a screen's page fragments. */
public class SelectedViewPager extends ViewPager {
    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
