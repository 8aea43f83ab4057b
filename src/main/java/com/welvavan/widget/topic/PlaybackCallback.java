/*
 * Lists the playback events, from preparing through completion or error, plus progress reports,
 * that a video view sends to its screen.
 */
package com.welvavan.widget.topic;

/** What {@link CompatVideoView} tells its screen about playback, on the main thread. */
public interface PlaybackCallback {
    void onPreparing();

    void onBuffering();

    void onPlaying();

    void onPaused();

    void onCompleted();

    void onError();

    /** Position, buffered position and duration, in ms. */
    void onProgress(long positionMs, long bufferedMs, long durationMs);
}
