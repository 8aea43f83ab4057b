/*
 * A checked exception whose message describes the cause of a playback failure.
 */
package com.welvavan.widget.exoplayer2.core;

/** Why playback failed. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
