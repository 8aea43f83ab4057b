/*
 * Defers the removal of each page the pager drops: destroyItem adds the removal to one shared
 * transaction, and finishUpdate commits it at once before the parent completes its own update.
 */
package com.welvavan.framework.base.widget.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Pages of {@link PagerFragment}s. A page that the pager lets go of is removed, not kept detached, so
 * setting the adapter on the pager again asks {@link #getItem(int)} for fresh pages.
 */
public abstract class PagerSelectedAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Collects every removal of a single update; null between updates.
     */
    private FragmentTransaction removals;

    public PagerSelectedAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * Narrows the return type, so every page must be a PagerFragment.
     */
    @Override
    public abstract PagerFragment getItem(int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (removals == null) {
            removals = fragmentManager.beginTransaction();
        }
        // Removing, rather than the detach the parent class does, drops the fragment from the
        // manager, so it is not found again when the page comes back.
        removals.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (removals != null) {
            // Commits synchronously before the parent's own finishing step; allowing state loss
            // avoids an exception when the update comes after the state has been saved.
            removals.commitNowAllowingStateLoss();
            // Reset so the next update starts a new transaction.
            removals = null;
        }
        super.finishUpdate(container);
    }
}
