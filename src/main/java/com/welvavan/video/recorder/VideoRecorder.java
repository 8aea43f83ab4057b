/*
 * Records camera preview frames into an MP4 file through javacv's FFmpegFrameRecorder. The caller
 * first sets size, rate, quality, callback and preview view, then calls init() to become the
 * camera's preview callback. startRecording() opens the recorder and starts a 100 ms main-thread
 * ticker. Each preview frame is copied and queued on one worker thread, which stamps and encodes
 * it into a shared Frame. stopRecording() queues stop and release behind those frames and waits
 * for them. The recording flag is the switch shared between the camera thread and these calls.
 */
package com.welvavan.video.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvavan.logger.Logger;
import com.welvavan.video.views.CameraPreviewView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the camera's preview frames (NV21) into an H.264 MP4 file with FFmpeg, scaled to the video size.
 * Frames are encoded on a worker thread in the order they come; the callback hears on the main thread.
 */
public class VideoRecorder implements Camera.PreviewCallback {
    private static final String TAG = "VideoRecorder";

    /** The longest clip in ms; the server's limit replaces it. */
    public static long maxDuration = 60000L;
    /** The largest trimmed clip in bytes; 0 is no limit. */
    public static long maxFileSize = 0L;

    private final String dir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so frames are encoded in arrival order and the shared frame is never filled by
     * two tasks at once.
     */
    private final ExecutorService encoder = Executors.newSingleThreadExecutor();
    private int videoWidth = 320;
    private int videoHeight = 180;
    private int frameRate = 30;
    private int quality = -1;
    private int bitRate;
    private RecordCallback callback;
    private CameraPreviewView previewView;
    private Camera.Size previewSize;

    /**
     * Volatile because onPreviewFrame reads it on the camera's callback thread while
     * startRecording and stopRecording set it elsewhere.
     */
    private volatile boolean recording;
    private FFmpegFrameRecorder recorder;
    private Frame frame;
    private String videoPath;
    private long startTime;
    private long stopTime;

    /**
     * Reposts itself every 100 ms until the elapsed time reaches maxDuration; then it calls
     * onMaxDurationReached once and stops, leaving the actual stop to the screen. With the default
     * 60000 ms that is about 600 progress calls.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long past = SystemClock.uptimeMillis() - startTime;
            callback.onProgress(startTime, past);
            if (past >= maxDuration) {
                callback.onMaxDurationReached();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public VideoRecorder(Context context, String dir) {
        this.dir = dir;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setPreviewView(CameraPreviewView previewView) {
        this.previewView = previewView;
    }

    /** Takes the frames of the preview's camera. */
    public void init() {
        // previewView must already hold an open camera. The preview size read here sizes the Frame
        // in startRecording, so init must come first.
        Camera camera = previewView.getCamera();
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts a new file in the folder; false when the encoder cannot start. */
    public boolean startRecording() {
        new File(dir).mkdirs();
        // Named by the wall-clock millisecond, so each start in the folder gets its own file.
        videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new FFmpegFrameRecorder(videoPath, videoWidth, videoHeight);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setFrameRate(frameRate);
        // Unless set, bitRate stays 0 and quality stays -1, and both are passed to the recorder
        // unchanged.
        recorder.setVideoBitrate(bitRate);
        recorder.setVideoQuality(quality);
        try {
            recorder.start();
        } catch (Exception e) {
            Logger.e(TAG, "start recorder failed", e);
            return false;
        }
        // Sized from the camera's preview size rather than the video size, with room for two bytes
        // per pixel, more than NV21's one and a half.
        frame = new Frame(previewSize.width, previewSize.height, Frame.DEPTH_UBYTE, 2);
        startTime = SystemClock.uptimeMillis();
        recording = true;
        // The callback must already be set; it is called here and again by the ticker.
        callback.onRecordStart();
        handler.postDelayed(ticker, 100);
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!recording) {
            return;
        }
        // Cloned so the queued task holds its own bytes, whatever happens to data after this
        // callback returns.
        final byte[] copy = data.clone();
        // Microseconds since the start, taken when the frame arrives rather than when it is
        // encoded; a frame 1500 ms in gets 1,500,000.
        final long timestamp = (SystemClock.uptimeMillis() - startTime) * 1000L;
        // Captured so the task keeps this recording's recorder even if the field is later
        // replaced.
        final FFmpegFrameRecorder target = recorder;
        encoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timestamp only moves forward; a frame whose stamp isn't past the
                    // recorder's current one is encoded at the recorder's own timestamp.
                    if (timestamp > target.getTimestamp()) {
                        target.setTimestamp(timestamp);
                    }
                    ByteBuffer buffer = (ByteBuffer) frame.image[0].position(0);
                    // Copies at most the buffer's capacity; a longer array is cut off.
                    buffer.put(copy, 0, Math.min(copy.length, buffer.capacity()));
                    buffer.position(0);
                    target.record(frame, avutil.AV_PIX_FMT_NV21);
                } catch (Exception e) {
                    // A failure drops only this frame; later frames are still encoded.
                    Logger.w(TAG, "frame not encoded", e);
                }
            }
        });
    }

    /** Ends the file once every frame so far is in it; nothing happens when not recording. */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first so frames arriving from now on are ignored; frames already queued are
        // still encoded before the stop task runs.
        recording = false;
        stopTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(ticker);
        final FFmpegFrameRecorder target = recorder;
        try {
            encoder.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        target.stop();
                        target.release();
                    } catch (Exception e) {
                        Logger.w(TAG, "stop recorder failed", e);
                    }
                }
            }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG, "stop recorder interrupted", e);
        }
    }

    /** The file of the last recording, null before the first. */
    public String getVideoPath() {
        return videoPath;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 until the first stopRecording.
     */
    public long getStopTime() {
        return stopTime;
    }
}
