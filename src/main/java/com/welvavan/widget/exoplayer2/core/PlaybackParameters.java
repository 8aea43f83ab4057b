/*
 * Holds the playback speed as a float multiplier.
 */
package com.welvavan.widget.exoplayer2.core;

/** How fast the media plays: 1 is normal speed. */
public class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
