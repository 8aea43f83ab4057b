/*
 * Defines the route by which controls reach the Player. An implementation may refuse a control.
 */
package com.welvavan.widget.exoplayer2.core;

/** Passes a control's play/pause and seek to the player; false when the player did not take it. */
public interface ControlDispatcher {
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);
}
