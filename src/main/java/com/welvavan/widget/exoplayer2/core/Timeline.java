/*
 * Describes the media a player holds as windows, each spanning a range of period indices, which
 * implementations copy into caller-supplied Window and Period objects.
 */
package com.welvavan.widget.exoplayer2.core;

/** The media the player holds: windows (what is shown) made of periods (what is loaded). */
public abstract class Timeline {
    public static class Window {
        public long durationUs = C.TIME_UNSET;
        public int firstPeriodIndex;
        public int lastPeriodIndex;
    }

    public static class Period {
    }

    public abstract boolean isEmpty();

    public abstract Window getWindow(int windowIndex, Window window);

    public abstract Period getPeriod(int periodIndex, Period period);
}
