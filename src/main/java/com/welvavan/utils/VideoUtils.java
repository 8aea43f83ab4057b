/*
 * Wraps JavaCV's FFmpegFrameGrabber and FFmpegFrameRecorder. Each method opens its own grabber,
 * starts it, reads what it needs, and stops and releases it in finally through close. Failures are
 * logged and turned into a null, 0 or 0 x 0 result instead of being thrown.
 */
package com.welvavan.utils;

import android.graphics.Bitmap;
import android.util.Pair;

import com.welvavan.logger.Logger;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;

/** Video files through FFmpeg: cutting, frames, size and codec. Times are in microseconds. */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    private VideoUtils() {
    }

    /** Writes the part [start, start + duration) of the video to a new file; its path, or null on failure. */
    public static String cutVideo(File source, long startUs, long durationUs) {
        // Named by the current time in milliseconds, so successive cuts get distinct files in the
        // video folder.
        File target = new File(StorageUtils.getVideoDir(), "CUT_" + System.currentTimeMillis() + ".mp4");
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(source);
        try {
            grabber.start();
            // The output keeps the source's picture size and audio channel count. Video is
            // re-encoded as H.264 in an mp4 container.
            FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(target, grabber.getImageWidth(),
                    grabber.getImageHeight(), grabber.getAudioChannels());
            recorder.setFormat("mp4");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setFrameRate(grabber.getFrameRate());
            recorder.setVideoBitrate(grabber.getVideoBitrate());
            // Audio codec and sample rate are set only when the source has audio; with 0 channels
            // the recorder writes video only.
            if (grabber.getAudioChannels() > 0) {
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setSampleRate(grabber.getSampleRate());
            }
            recorder.start();
            try {
                // The seek may land before startUs; the loop below skips frames earlier than the
                // start.
                grabber.setTimestamp(startUs);
                Frame frame;
                // Stops at end of file or at the first frame at or past the end. For a start of
                // 2,000,000 and a duration of 3,000,000 it keeps frames with timestamps in
                // [2,000,000, 5,000,000).
                while ((frame = grabber.grabFrame()) != null && frame.timestamp < startUs + durationUs) {
                    if (frame.timestamp >= startUs) {
                        // Output timestamps start at zero: a frame at 2,500,000 is written at
                        // 500,000.
                        recorder.setTimestamp(frame.timestamp - startUs);
                        recorder.record(frame);
                    }
                }
            } finally {
                // The recorder is stopped and released even when recording throws, so the output
                // file is closed before the catch deletes it.
                recorder.stop();
                recorder.release();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Logger.w(TAG, "cut %s failed", source, e);
            target.delete();
            return null;
        } finally {
            close(grabber);
        }
    }

    /** The picture at the time, or null when the video has none there. */
    public static Bitmap getFrameAtTime(String path, long timeUs) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        try {
            grabber.start();
            grabber.setTimestamp(timeUs);
            Frame frame = grabber.grabImage();
            // The copy is made before finally releases the grabber, so the returned bitmap has
            // pixels of its own.
            return frame == null ? null : new AndroidFrameConverter().convert(frame).copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            Logger.w(TAG, "no frame of %s at %d", path, timeUs, e);
            return null;
        } finally {
            close(grabber);
        }
    }

    /** Width and height in pixels; 0 x 0 when the file cannot be read. */
    public static Pair<Integer, Integer> getVideoSize(File file) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file);
        try {
            grabber.start();
            return new Pair<>(grabber.getImageWidth(), grabber.getImageHeight());
        } catch (Exception e) {
            Logger.w(TAG, "no size of %s", file, e);
            return new Pair<>(0, 0);
        } finally {
            close(grabber);
        }
    }

    /** FFmpeg's id of the video's codec (avcodec.AV_CODEC_ID_*), 0 when the file cannot be read. */
    public static int getVideoCodecId(File file) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file);
        try {
            grabber.start();
            return grabber.getVideoCodec();
        } catch (Exception e) {
            Logger.w(TAG, "no codec of %s", file, e);
            return 0;
        } finally {
            close(grabber);
        }
    }

    /**
     * Errors while closing are only logged, so they never replace the calling method's result.
     */
    private static void close(FFmpegFrameGrabber grabber) {
        try {
            grabber.stop();
            grabber.release();
        } catch (Exception e) {
            Logger.w(TAG, "grabber not closed", e);
        }
    }
}
