/*
 * Wraps one MediaPlayer that renders into this TextureView's surface and implements VideoPlayer by
 * passing most calls straight to it. Setting a data source resets the player, and preparing sets
 * ready. start begins playback plus a 40 ms ticker that keeps notifying the frame listener while
 * playback continues. fit() builds a transform matrix from the video and view sizes whenever
 * either changes or the scale type is set. The player is released when the view leaves its window,
 * so the view can't play again after that.
 */
package com.welvavan.video.views.scalable;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.welvavan.video.VideoResources;
import com.welvavan.video.views.VideoPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A MediaPlayer drawn on a TextureView, fitted by its {@link ScalableType} (attribute scalableType).
 * prepareAsync() plays as soon as the video is ready; setOnPreparedAsyncListener() prepares and leaves
 * the start to the listener. While it plays, the frame listener hears every 40 ms.
 */
public class ScalableVideoView extends TextureView implements VideoPlayer, TextureView.SurfaceTextureListener {
    /**
     * 40 ms gives the frame listener 25 calls a second.
     */
    private static final int FRAME_MS = 40;

    private final MediaPlayer player = new MediaPlayer();
    private ScalableType scalableType = ScalableType.FIT_CENTER;
    /**
     * True from preparation until a reset, stop or release; isPlaying and the ticker both depend
     * on it.
     */
    private boolean ready;
    private SurfaceTextureUpdatedListener frameListener;

    /**
     * Stops reposting itself the first time the player is not ready or not playing, for example
     * after a pause or at completion; start() posts it again.
     */
    private final Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if (ready && player.isPlaying()) {
                if (frameListener != null) {
                    frameListener.onSurfaceTextureUpdated();
                }
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, VideoResources.styleable.scaleStyle, 0, 0);
            // The attribute's integer is used directly as an ordinal, so 0, 1 and 2 follow the
            // enum's order and any other value throws.
            scalableType = ScalableType.values()[array.getInt(VideoResources.styleable.scaleStyle_scalableType,
                    ScalableType.FIT_CENTER.ordinal())];
            array.recycle();
        }
        setSurfaceTextureListener(this);
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fit();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A source set before this point gets its output only now; a new Surface is made each time
        // the texture becomes available.
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        fit();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void fit() {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // Skipped until both the video size and the view's laid-out size are known; the
        // size-changed listeners call it again once they are.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Ratios of video size to view size. The TextureView already stretches the video to fill
        // the view, so dividing both ratios by the larger or the smaller one restores the video's
        // shape.
        float sx = (float) videoWidth / getWidth();
        float sy = (float) videoHeight / getHeight();
        Matrix matrix = new Matrix();
        if (scalableType == ScalableType.FIT_CENTER) {
            float max = Math.max(sx, sy);
            // A 1920x1080 video in a 1080x1080 view: sx is 1.78, sy is 1 and the max is 1.78, so
            // the scale is 1 by 0.5625 and the frame shows at 1080x608, centred, with bars above
            // and below.
            matrix.setScale(sx / max, sy / max, getWidth() / 2f, getHeight() / 2f);
        } else if (scalableType == ScalableType.CENTER_CROP) {
            float min = Math.min(sx, sy);
            // The same video: the min is 1, so the scale is 1.78 by 1; the picture becomes 1920
            // wide and its sides are cut.
            matrix.setScale(sx / min, sy / min, getWidth() / 2f, getHeight() / 2f);
        }
        // FIT_XY leaves the identity matrix, keeping the stretch.
        setTransform(matrix);
    }

    private void reset() {
        ready = false;
        // ready is cleared before the reset, so isPlaying and the ticker stop treating the player
        // as prepared.
        player.reset();
    }

    @Override
    public void setRawDataSource(int rawId) throws IOException {
        setAssetFileDescriptorSource(getResources().openRawResourceFd(rawId));
    }

    @Override
    public void setAssetDataSource(String assetName) throws IOException {
        setAssetFileDescriptorSource(getContext().getAssets().openFd(assetName));
    }

    @Override
    public void setAssetFileDescriptorSource(AssetFileDescriptor afd) throws IOException {
        setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // The descriptor is closed right after the player takes the source.
        afd.close();
    }

    /** An empty path only resets the player. */
    @Override
    public void setDataSource(String path) throws IOException {
        reset();
        // A null path throws NullPointerException after the reset.
        if (!path.isEmpty()) {
            player.setDataSource(path);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        reset();
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        reset();
        player.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        reset();
        player.setDataSource(fd, offset, length);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        reset();
        player.setDataSource(fd);
    }

    @Override
    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        fit();
    }

    /** Prepares now, then tells the listener. */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) throws IOException {
        // Prepares synchronously on the calling thread, so a slow source blocks it; the listener
        // is called directly rather than through the player.
        prepare();
        if (listener != null) {
            listener.onPrepared(player);
        }
    }

    /** Prepares in the background; the listener hears when the video is ready. */
    @Override
    public void setOnPreparedAsyncListener(final MediaPlayer.OnPreparedListener listener) {
        // Replaces any earlier prepared listener on the player, including the one that
        // prepareAsync installs.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ready = true;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
        // Needs a data source set after the last reset.
        player.prepareAsync();
    }

    @Override
    public void prepare() throws IOException {
        player.prepare();
        ready = true;
    }

    /** Prepares in the background and plays when ready. */
    @Override
    public void prepareAsync() {
        setOnPreparedAsyncListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public boolean isPlaying() {
        // Reports false until the player is prepared, whatever the player itself says.
        return ready && player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        player.setOnCompletionListener(completionListener);
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        player.start();
        // Removing before posting keeps a second start from running two tickers.
        removeCallbacks(frameTicker);
        post(frameTicker);
    }

    @Override
    public void stop() {
        // Only a prepared player is stopped; after a stop the player must be prepared again, so
        // ready goes false.
        if (ready) {
            player.stop();
        }
        ready = false;
    }

    @Override
    public void release() {
        ready = false;
        removeCallbacks(frameTicker);
        // The player can't be used after this; onDetachedFromWindow also calls it.
        player.release();
    }

    /** Prepared and neither stopped nor given a new source since. */
    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setOnSurfaceTextureUpdatedListener(SurfaceTextureUpdatedListener listener) {
        frameListener = listener;
    }
}
