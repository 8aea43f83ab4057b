package com.welvavan.widget.scrollable;

/** Whether the scrolling view below a {@link ScrollableLayout}'s header can scroll further itself. */
public interface CanScrollVerticallyDelegate {
    /** Negative direction: up (towards its start). */
    boolean canScrollVertically(int direction);
}
