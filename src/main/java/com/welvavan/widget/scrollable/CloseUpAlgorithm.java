/*
 * Asked by the layout for a target scroll position: after a fling (with the scroller's suggested
 * end), and after a release too slow to fling.
 */
package com.welvavan.widget.scrollable;

/** Where a {@link ScrollableLayout} settles after a drag (fling or not) and when it comes to rest. */
public interface CloseUpAlgorithm {
    int getFlingFinalY(ScrollableLayout layout, boolean isFling, int nowY, int suggestedY, int maxY);

    int getIdleFinalY(ScrollableLayout layout, int nowY, int maxY);
}
