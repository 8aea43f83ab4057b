/*
 * Set as a ListView's scroll listener. On each scroll it checks whether the last item is visible
 * and, if no load is pending, asks the callback whether to load. The loading flag is the only
 * state. It is set before onLoadMore and cleared only by onLoadComplete or onLoadFailed, so the
 * caller must report every load's end or no further page is requested.
 */
package com.welvavan.utils;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Loads the next page when a list is scrolled to its end: asks the callback whether there is more, and
 * if so asks it to load, once, until the caller reports the page loaded or failed.
 */
public class InfiniteScrollListener implements AbsListView.OnScrollListener {
    public interface LoadMoreCallback {
        void onLoadMore();

        boolean canLoadMore();
    }

    private final ListView listView;
    private LoadMoreCallback callback;
    /**
     * This flag blocks repeat requests while onScroll keeps firing at the list's end.
     */
    private boolean loading;

    public InfiniteScrollListener(ListView listView) {
        this.listView = listView;
    }

    public void setLoadMoreCallback(LoadMoreCallback callback) {
        this.callback = callback;
    }

    /** The page asked for arrived: a later scroll to the end may load the next one. */
    public void onLoadComplete() {
        loading = false;
    }

    /** The page asked for did not arrive: a later scroll to the end asks for it again. */
    public void onLoadFailed() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 items, first visible 15 and 5 visible, 15 + 5 >= 20, so the list is at
        // its end. An empty list, or one with no child views laid out, never counts as at the end.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && listView.getChildCount() > 0;
        if (atEnd && !loading && callback != null && callback.canLoadMore()) {
            // The flag is set before the call, so an onScroll arriving during onLoadMore cannot
            // start a second load.
            loading = true;
            callback.onLoadMore();
        }
    }
}
