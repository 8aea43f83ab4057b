package com.welvavan.ui.base;

import android.content.res.Resources;

/**
 * A page of a screen whose header scrolls away with the page's list: the host asks the page for its tab
 * title and whether its list can scroll, and scrolls the list on.
 */
public abstract class ScrollableFragment extends BaseFragment {
    public abstract CharSequence getTitle(Resources res);

    /** The tag the page's fragment is added under. */
    public abstract String getTagName();

    /** Whether the page's list can scroll further in the direction (negative up, positive down). */
    public abstract boolean canScrollVertically(int direction);

    /** Scrolls the page's list by distance pixels within duration milliseconds. */
    public abstract void scrollBy(int distance, long duration);
}
