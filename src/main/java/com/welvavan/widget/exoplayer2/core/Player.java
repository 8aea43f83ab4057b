/*
 * Declares the contract between the controls and the player. A control reads the state, positions
 * and timeline, then changes playback through setPlayWhenReady and seekTo, usually by way of a
 * ControlDispatcher. EventListener reports the resulting changes, and DefaultEventListener lets a
 * listener override only the events it needs.
 */
package com.welvavan.widget.exoplayer2.core;

/**
 * A media player. States: 1 idle (nothing prepared), 2 buffering, 3 ready, 4 ended. The media plays
 * while it is ready and play-when-ready is set.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Told of the player's changes, on the main thread. */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPositionDiscontinuity(int reason);

        void onTimelineChanged(Timeline timeline, Object manifest);
    }

    /** A listener that ignores what it does not override. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }
    }

    /**
     * One of the STATE_ constants, from 1 to 4.
     */
    int getPlaybackState();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Seeks within the current window only. A move to another window index has no method of its
     * own here.
     */
    void seekTo(long positionMs);

    int getCurrentWindowIndex();

    Timeline getCurrentTimeline();

    boolean isPlayingAd();

    /**
     * May be C.TIME_UNSET while the length is not known, so convert it with C.usToMs before use.
     */
    long getDuration();

    long getCurrentPosition();

    long getContentPosition();

    long getBufferedPosition();

    PlaybackParameters getPlaybackParameters();

    /**
     * Frees the player. No further calls on it are expected after this.
     */
    void release();
}
