/*
 * Wraps one VideoPlayer implementation as the single child of a FrameLayout and forwards every
 * VideoPlayer call to it unchanged, including return values and declared exceptions. The
 * implementation is chosen once in the three-argument constructor from
 * DeviceUtils.isScalableVideoSupported: a ScalableVideoView when it returns true, a
 * ResizeVideoView otherwise. The chosen child receives the same AttributeSet and defStyleAttr as
 * the wrapper.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.video.VideoResources;
import com.welvavan.video.views.scalable.ScalableType;
import com.welvavan.video.views.scalable.ScalableVideoView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class VideoView extends FrameLayout implements VideoPlayer {
    /**
     * Assigned only when the view is created with attributes and the styled array is obtained.
     * Every method below dereferences it without a null check, so a VideoView built with the
     * one-argument constructor has no player.
     */
    private VideoPlayer player;

    public VideoView(@NonNull Context context) {
        // Chains through to the three-argument constructor with null attributes and style 0.
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The styled array is not read here; it only gates creation of the child and is
            // recycled afterwards.
            final TypedArray array = context
                    .obtainStyledAttributes(attrs, VideoResources.styleable.scaleStyle, 0, 0);
            if (array != null) {
                // Prefer the scalable implementation where supported, otherwise fall back to the resizing one
                if (DeviceUtils.isScalableVideoSupported()) {
                    player = new ScalableVideoView(context, attrs, defStyleAttr);
                    // The cast to the concrete class is needed because addView takes a View, and
                    // the VideoPlayer field type is not one. Plain ViewGroup params make the child
                    // fill the parent with no gravity.
                    addView((ScalableVideoView) player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ((ScalableVideoView) player).setFocusable(true);
                } else {
                    player = new ResizeVideoView(context, attrs, defStyleAttr);
                    // LayoutParams here resolves to FrameLayout.LayoutParams, whose third argument
                    // sets gravity, centring the child horizontally.
                    addView((ResizeVideoView) player, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
                }

                // Focus requests reach the child before the wrapper, which lets the focusable
                // ScalableVideoView take focus.
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                // Recycled only after the child has been created, and only on the path that
                // obtained the array.
                array.recycle();
            }
        }
    }

    @Override
    public void setRawDataSource(@RawRes int rawId) throws IOException {
        // Each source setter forwards directly, so any IOException from the child reaches the
        // caller unwrapped.
        player.setRawDataSource(rawId);
    }

    @Override
    public void setAssetDataSource(@NonNull String assetName) throws IOException {
        player.setAssetDataSource(assetName);
    }

    @Override
    public void setAssetFileDescriptorSource(@NonNull AssetFileDescriptor afd) throws IOException {
        player.setAssetFileDescriptorSource(afd);
    }

    @Override
    public void setDataSource(@NonNull String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(@NonNull Context context, @NonNull Uri uri,
            @Nullable Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(@NonNull FileDescriptor fd, long offset, long length)
            throws IOException {
        player.setDataSource(fd, offset, length);
    }

    @Override
    public void setDataSource(@NonNull FileDescriptor fd) throws IOException {
        player.setDataSource(fd);
    }

    @Override
    public void setScalableType(ScalableType scalableType) {
        player.setScalableType(scalableType);
    }

    @Override
    public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) throws
            IOException, IllegalStateException {
        // Declares IOException and IllegalStateException because the interface does; any such
        // exception comes only from the child.
        player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnPreparedAsyncListener(@Nullable MediaPlayer.OnPreparedListener listener) throws
            IllegalStateException {
        player.setOnPreparedAsyncListener(listener);
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        player.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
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
        return player.isPlaying();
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
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        player.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        // Forwards release to the child; the child view itself stays attached to the wrapper.
        player.release();
    }

    @Override
    public boolean isReady() {
        return player.isReady();
    }

    @Override
    public void setOnSurfaceTextureUpdatedListener(SurfaceTextureUpdatedListener surfaceTextureUpdatedListener) {
        // The wrapper keeps no reference to this listener; only the child receives it.
        player.setOnSurfaceTextureUpdatedListener(surfaceTextureUpdatedListener);
    }
}
