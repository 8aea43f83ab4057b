/*
 * Keeps a map from position to page fragment as the FragmentPagerAdapter creates or reattaches
 * them, so a screen whose header scrolls away can ask a page whether its list can still scroll.
 * Subclasses only supply the pages.
 */
package com.welvavan.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.ui.base.ScrollableFragment;

/** The pages of a screen whose header scrolls away: each page is a {@link ScrollableFragment}. */
public abstract class ScrollablePageAdapter extends FragmentPagerAdapter {
    /**
     * Filled on each instantiateItem and never cleared, so it keeps the last fragment seen for
     * each position.
     */
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public ScrollablePageAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public abstract PagerFragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass hands back an existing fragment when the page is reattached, so the map
        // is refreshed with whatever fragment is current.
        Object page = super.instantiateItem(container, position);
        pages.put(position, (Fragment) page);
        return page;
    }

    /** The page made for the position; null before it is. */
    public Fragment getPosFragment(int position) {
        return pages.get(position);
    }

    /** Whether the page's list can scroll further in the direction; false before the page is made. */
    public boolean canScrollVertically(int position, int direction) {
        Fragment page = pages.get(position);
        // A page that is not a ScrollableFragment counts as unable to scroll.
        return page instanceof ScrollableFragment && ((ScrollableFragment) page).canScrollVertically(direction);
    }
}
