/*
 * Called by the layout when a fling reaches the header's end with distance left to hand on.
 */
package com.welvavan.widget.scrollable;

/** A fling went past the header's end: the scrolling view below goes on by y pixels within duration ms. */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
