/*
 * Supplies media for tests. It writes real video and JPEG files and reads a file's length with
 * FFmpeg. It makes Robolectric's MediaPlayer report that real length, and registers a content
 * provider under the media authority that answers queries from the static row lists. Tests call
 * registerMediaStore, which clears the lists, before adding rows. Video and picture queries read
 * their own list, and thumbnail queries always come back empty.
 */
package com.welvavan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** What the device would have: video and picture files, the media store listing them, a player that knows their length. */
public class Media {
    /** A video of moving stripes, 10 frames a second. */
    public static File video(File file, int seconds, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // An mp4 file with H.264 at 10 frames per second, so seconds × 10 frames gives the asked
        // length.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setFrameRate(10);
        recorder.start();
        // A single 3-channel byte frame is reused for every frame, with its buffer rewritten each
        // time.
        Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
        for (int i = 0; i < seconds * 10; i++) {
            ByteBuffer buffer = (ByteBuffer) frame.image[0].position(0);
            for (int p = 0; p < frame.imageStride * height; p++) {
                // p / 3 counts pixels, and % width gives the column, so all three channels share
                // one grey value that varies by column. Adding i × 7 shifts the pattern each
                // frame, and the cast to byte wraps values above 255. For example, column 10 is 30
                // in frame 0 and 51 in frame 1.
                buffer.put((byte) ((p / 3 % width + i * 7) * 3));
            }
            // Rewinds the buffer so the recorder reads it from the start.
            buffer.position(0);
            recorder.record(frame, avutil.AV_PIX_FMT_BGR24);
        }
        recorder.stop();
        recorder.release();
        return file;
    }

    /** A picture of one colour, as JPEG. */
    public static File picture(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The length in µs that FFmpeg reads from the file or URL. */
    public static long length(String source) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(source);
        grabber.start();
        // FFmpeg reports the length in microseconds, read after start() has opened the source.
        long length = grabber.getLengthInTime();
        grabber.stop();
        grabber.release();
        return length;
    }

    /** The shadow media player plays each source for its real length, read with FFmpeg. */
    public static void playRealLengths() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    // DataSource keeps the source string in a private field, read here by
                    // reflection.
                    Field field = DataSource.class.getDeclaredField("dataSource");
                    field.setAccessible(true);
                    // Microseconds divided by 1000 give the player's duration in ms, with zero
                    // preparation delay.
                    return new ShadowMediaPlayer.MediaInfo((int) (length((String) field.get(source)) / 1000), 0);
                } catch (Exception e) {
                    // A source FFmpeg cannot open becomes an unchecked exception, since get cannot
                    // throw checked ones.
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }

    /** Rows (id, path, folder name) of the media store's pictures and videos. */
    public static final List<Object[]> pictures = new ArrayList<>();
    public static final List<Object[]> videos = new ArrayList<>();

    public static void registerMediaStore() {
        pictures.clear();
        videos.clear();
        // Registers Store under the media authority that the app's media-store queries resolve to.
        Robolectric.setupContentProvider(Store.class, "media");
    }

    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The URI path decides which list answers: one containing video reads videos, and
            // anything else reads pictures.
            boolean video = uri.getPath().contains("video");
            if (uri.getPath().contains("thumbnails")) {
                // Thumbnail queries get an empty cursor, so no thumbnails are ever listed.
                return cursor;
            }
            for (Object[] row : video ? videos : pictures) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns map by name: _id takes row[0], _data takes row[1], and any other
                    // column takes row[2].
                    values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? row[1] : row[2];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /** The media scan that handing a file to the camera asks for: the file keeps its file URI here. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the same path as a file URI under Intent.EXTRA_STREAM.
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
