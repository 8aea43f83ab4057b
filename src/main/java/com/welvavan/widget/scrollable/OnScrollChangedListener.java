/*
 * Called from the layout's onScrollChanged with the new and old positions and the current maxY.
 */
package com.welvavan.widget.scrollable;

/** The layout's scroll position changed (0 to maxY: how far its header is scrolled away). */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
