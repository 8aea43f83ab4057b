/*
 * Wraps a duration in milliseconds that the layout copies as its settle animation time; the value
 * is not checked.
 */
package com.welvavan.widget.scrollable;

/** The time the layout takes to settle when it comes to rest. */
public class SimpleCloseUpIdleAnimationTime {
    final int millis;

    public SimpleCloseUpIdleAnimationTime(int millis) {
        this.millis = millis;
    }
}
