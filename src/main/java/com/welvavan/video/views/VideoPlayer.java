/*
 * Declares the playback contract that the video views implement: setters that choose the media
 * source (raw resource, asset, asset file descriptor, path, content Uri with optional headers, or
 * file descriptor with an optional byte range), synchronous and asynchronous preparation with
 * their prepared listeners, a scaling mode, transport controls and state queries named after
 * MediaPlayer's, and a callback for surface texture updates. The source and prepare methods
 * declare IOException and IllegalStateException, so callers must handle them.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.welvavan.video.views.scalable.ScalableType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public interface VideoPlayer {
    void setRawDataSource(@RawRes int rawId) throws IOException;

    void setAssetDataSource(@NonNull String assetName) throws IOException;

    void setAssetFileDescriptorSource(@NonNull AssetFileDescriptor afd) throws IOException;

    void setDataSource(@NonNull String path) throws IOException;

    /**
     * Headers may be null; the two-argument overload below takes no headers at all.
     */
    void setDataSource(@NonNull Context context, @NonNull Uri uri,
            @Nullable Map<String, String> headers) throws IOException;

    void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException;

    /**
     * Offset and length select a byte range within the descriptor; the single-argument overload
     * takes the whole descriptor.
     */
    void setDataSource(@NonNull FileDescriptor fd, long offset, long length) throws IOException;

    void setDataSource(@NonNull FileDescriptor fd) throws IOException;

    void setScalableType(ScalableType scalableType);

    /**
     * Unlike the async variant, this declares IOException as well as IllegalStateException, so
     * callers must handle both.
     */
    void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) throws IOException, IllegalStateException;

    void setOnPreparedAsyncListener(@Nullable MediaPlayer.OnPreparedListener listener) throws IllegalStateException;

    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    int getCurrentPosition();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isLooping();

    boolean isPlaying();

    void pause();

    void seekTo(int msec);

    void setLooping(boolean looping);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

    void setVolume(float leftVolume, float rightVolume);

    void start();

    void stop();

    void release();

    boolean isReady();

    void setOnSurfaceTextureUpdatedListener(SurfaceTextureUpdatedListener surfaceTextureUpdatedListener);

    /**
     * The callback carries no arguments, so a receiver must query the player for any state it
     * needs.
     */
    interface SurfaceTextureUpdatedListener {
        void onSurfaceTextureUpdated();
    }
}
