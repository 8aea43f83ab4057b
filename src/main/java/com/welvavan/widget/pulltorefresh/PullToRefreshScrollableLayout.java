/*
 * Plugs a ScrollableLayout into the pull-to-refresh library as a vertical refreshable view that
 * can be pulled only from its top.
 */
package com.welvavan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.widget.scrollable.ScrollableLayout;

/** Pull-to-refresh around a {@link ScrollableLayout}: a pull starts once its header and the view below are at their top. */
public class PullToRefreshScrollableLayout extends PullToRefreshBase<ScrollableLayout> {
    public PullToRefreshScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollableLayout createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so the XML attributes stay with this wrapper and the
        // inner layout starts with defaults.
        return new ScrollableLayout(context, null);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The layout's canScrollVertically(-1) stays true while its header is scrolled at all or
        // the delegate's view can still go up, so a pull starts only when both are at their start.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Never ready at the end, so no pull from the bottom is offered.
        return false;
    }
}
