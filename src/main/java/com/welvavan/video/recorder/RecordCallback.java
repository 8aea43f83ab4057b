/*
 * Callback contract that a VideoRecorder drives from its main-thread Handler: the start, progress
 * ticks every 100 ms, and reaching the duration limit.
 */
package com.welvavan.video.recorder;

/** What a {@link VideoRecorder} tells its screen, on the main thread. */
public interface RecordCallback {
    /** The recording's start (uptime ms) and how long it has run (ms), about ten times a second. */
    void onProgress(long startTime, long pastTime);

    void onRecordStart();

    /** The recording reached {@link VideoRecorder#maxDuration}; the screen stops it. */
    void onMaxDurationReached();
}
