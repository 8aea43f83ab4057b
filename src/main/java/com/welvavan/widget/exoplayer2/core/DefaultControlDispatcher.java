/*
 * Implements ControlDispatcher by passing controls straight to the player. Seeks are checked
 * before being passed on.
 */
package com.welvavan.widget.exoplayer2.core;

/** Hands every control straight to the player; a seek outside its one window is refused. */
public class DefaultControlDispatcher implements ControlDispatcher {
    @Override
    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
        // Play/pause is never refused.
        return true;
    }

    @Override
    public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
        // Refused when the target window is not the current one or the timeline is empty.
        // Otherwise the seek lands in the current window.
        if (windowIndex != player.getCurrentWindowIndex() || player.getCurrentTimeline().isEmpty()) {
            return false;
        }
        player.seekTo(positionMs);
        return true;
    }
}
