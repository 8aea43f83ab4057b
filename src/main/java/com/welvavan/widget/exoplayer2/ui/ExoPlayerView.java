/*
 * Plays one video from a URI with the platform MediaPlayer, rendering onto this TextureView's
 * surface, and exposes it through the Player interface and a one-window Timeline. prepare() drops
 * any previous MediaPlayer, builds a new one wired with callbacks, and starts asynchronous
 * preparation. The callbacks then move the shared state from buffering to ready (starting playback
 * if wanted), to ended, or to idle on error, and report each change to the registered listeners.
 * The surface may arrive before or after prepare, and whichever comes second hands it over.
 * setVideoUri must come before prepare, since preparation reads the URI.
 */
package com.welvavan.widget.exoplayer2.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.welvavan.logger.Logger;
import com.welvavan.widget.exoplayer2.core.C;
import com.welvavan.widget.exoplayer2.core.ExoPlaybackException;
import com.welvavan.widget.exoplayer2.core.PlaybackParameters;
import com.welvavan.widget.exoplayer2.core.Player;
import com.welvavan.widget.exoplayer2.core.Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Streams one video (an http URL or a file) with the platform MediaPlayer and draws it on a TextureView.
 * {@link #prepare()} loads the video and plays it when ready; the {@link Player} controls it afterwards.
 */
public class ExoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ExoPlayerView";

    /**
     * Listeners are notified in registration order, and each notification loops over a copy so a
     * listener may add or remove listeners from inside its callback.
     */
    private final List<Player.EventListener> listeners = new ArrayList<>();
    /**
     * The single adapter lives as long as the view; prepare() replaces only the MediaPlayer inside
     * it.
     */
    private final MediaPlayerAdapter player = new MediaPlayerAdapter();
    private Uri videoUri;
    /**
     * Null until the texture is available and again after it is destroyed; prepare() passes
     * whatever is held at that moment.
     */
    private Surface surface;

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void addEventListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public Player getPlayer() {
        return player;
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    /** Loads the video from the start and plays it once enough is there. */
    public void prepare() {
        player.prepare();
    }

    /**
     * True only once prepared and while playback is wanted, so a paused or ended video reads
     * false.
     */
    public boolean isPlaying() {
        return player.state == Player.STATE_READY && player.playWhenReady;
    }

    public boolean isReady() {
        return player.state == Player.STATE_READY;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // If prepare ran before the texture was ready, the existing player gets the surface now;
        // otherwise the next prepare picks it up from the field.
        surface = new Surface(texture);
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Acts as both the Player and its own Timeline, which is why getCurrentTimeline returns this
     * object.
     */
    private class MediaPlayerAdapter extends Timeline implements Player {
        MediaPlayer mediaPlayer;
        /**
         * Idle before prepare, after release or after an error; buffering while preparing; ready
         * once prepared; ended at completion.
         */
        int state = STATE_IDLE;
        /**
         * Kept even while not ready, so onPrepared can honour a pause requested during buffering.
         */
        boolean playWhenReady;
        /**
         * 0 to 100, scaled by the duration in getBufferedPosition.
         */
        int bufferedPercent;

        void prepare() {
            // Releasing first means a second prepare starts over from a fresh MediaPlayer instead
            // of reusing a used one.
            release();
            // Every prepare resets to autoplay with nothing buffered.
            playWhenReady = true;
            bufferedPercent = 0;
            mediaPlayer = new MediaPlayer();
            // The surface may still be null here; onSurfaceTextureAvailable supplies it later.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Local files get no buffering updates, so they count as fully buffered once
                    // prepared.
                    if ("file".equals(videoUri.getScheme())) {
                        bufferedPercent = 100;
                    }
                    for (Player.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onTimelineChanged(MediaPlayerAdapter.this, null);
                    }
                    setState(STATE_READY);
                    // Checked after the ready notification, so a listener that calls
                    // setPlayWhenReady(false) during it keeps the video from starting.
                    if (playWhenReady) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferedPercent = percent;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setState(STATE_ENDED);
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Every completed seek is reported to listeners as a position discontinuity.
                    for (Player.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPositionDiscontinuity(1);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    fail(new ExoPlaybackException("media error " + what + "/" + extra));
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            try {
                // setDataSource can throw for an unreadable URI; the catch turns that into a
                // player error.
                mediaPlayer.setDataSource(getContext(), videoUri);
                // Set before prepareAsync so the state reads buffering for the whole of
                // preparation, until onPrepared moves it on.
                setState(STATE_BUFFERING);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                fail(new ExoPlaybackException(String.valueOf(e)));
            }
        }

        private void fail(ExoPlaybackException error) {
            Logger.w(TAG, "playback of %s failed", videoUri, error);
            // The state goes idle, which makes the timeline empty and the getters return their
            // unset values until the next prepare.
            state = STATE_IDLE;
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(error);
            }
        }

        private void setState(int newState) {
            // Listeners hear every call, even when the state is unchanged; setPlayWhenReady relies
            // on this to report a new play flag.
            state = newState;
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void setPlayWhenReady(boolean play) {
            boolean changed = playWhenReady != play;
            playWhenReady = play;
            // Outside the ready state only the flag changes, and onPrepared reads it when
            // preparation ends.
            if (state == STATE_READY) {
                if (play && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else if (!play && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            // Reports the flag change with the current state; repeating the same value stays
            // silent.
            if (changed) {
                setState(state);
            }
        }

        @Override
        public void seekTo(long positionMs) {
            // Seeks only once prepared and drops the request in other states; positions are
            // milliseconds, as MediaPlayer takes them.
            if (state == STATE_READY || state == STATE_ENDED) {
                mediaPlayer.seekTo((int) positionMs);
            }
        }

        @Override
        public int getCurrentWindowIndex() {
            return 0;
        }

        @Override
        public Timeline getCurrentTimeline() {
            return this;
        }

        @Override
        public boolean isPlayingAd() {
            return false;
        }

        @Override
        public long getDuration() {
            // Milliseconds from MediaPlayer once prepared, C.TIME_UNSET before.
            return isEmpty() ? C.TIME_UNSET : mediaPlayer.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return isEmpty() ? 0 : mediaPlayer.getCurrentPosition();
        }

        @Override
        public long getContentPosition() {
            return getCurrentPosition();
        }

        @Override
        public long getBufferedPosition() {
            // Estimated from the buffering percentage: a 200000 ms video at 45% gives 200000 * 45
            // / 100 = 90000 ms.
            return isEmpty() ? 0 : mediaPlayer.getDuration() * bufferedPercent / 100L;
        }

        @Override
        public PlaybackParameters getPlaybackParameters() {
            return new PlaybackParameters(1f);
        }

        @Override
        public void release() {
            // A second call finds no player and only resets the state; no listener is told of this
            // change.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            state = STATE_IDLE;
        }

        /** Empty until the video is prepared; then one window of one period. */
        @Override
        public boolean isEmpty() {
            return mediaPlayer == null || state == STATE_IDLE || state == STATE_BUFFERING;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            // MediaPlayer gives milliseconds and windows hold microseconds, so 5000 ms becomes
            // 5000000 us. Any index reads the single window, whose only period is 0.
            window.durationUs = mediaPlayer.getDuration() * 1000L;
            window.firstPeriodIndex = 0;
            window.lastPeriodIndex = 0;
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            // Periods carry no data here, so the given object comes back as it is.
            return period;
        }
    }
}
