/*
 * Defines the unset-time marker and converts microseconds to milliseconds while preserving it.
 */
package com.welvavan.widget.exoplayer2.core;

/** Constants and unit conversions of the player. */
public final class C {
    /** A time that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }

    public static long usToMs(long timeUs) {
        // Integer division truncates: 1,500,999 µs becomes 1500 ms. TIME_UNSET is passed through
        // unchanged.
        return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
    }
}
