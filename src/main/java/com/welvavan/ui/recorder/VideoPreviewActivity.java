/*
 * Previews one local video file and can return it to the caller. The path comes from the launching
 * intent or from saved state, and a missing file ends the activity at once. A background FFmpeg
 * grabber reads the length, frame size and one key frame, then posts back to the main thread to
 * show the thumbnail, size the container and fill in the progress labels. Playback is prepared
 * lazily on the first play tap; after that, taps pause and the play button resumes. The "done"
 * action returns the path and length and caches the thumbnail under that path.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.video.views.VideoView;
import com.welvavan.video.views.VideoPlayer;
import com.welvavan.video.views.scalable.Size;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class VideoPreviewActivity extends FragmentActivity {

    /**
     * Key used both for the launching intent extra and for the saved-instance bundle.
     */
    public static final String EXTRA_VIDEO_PATH = "VIDEO_PATH";
    private static final String TAG = "VideoPreviewActivity";

    private String videoPath;

    private TitleBar titleBar;
    private LoadingDialog loadingDialog;

    private Handler mHandler;

    private ImageView playButton;
    private ImageView thumbnailView;
    private VideoView videoView;
    private View videoContainer;

    private TextView elapsedText;
    private TextView remainingText;
    private ProgressBar progressBar;
    private View mProgressContainer;

    /**
     * Written on the worker thread in loadFrames; read on the main thread after a post, on
     * completion and by the done button.
     */
    private Bitmap thumbnailBitmap;
    private ExecutorService executor;
    /**
     * Length from FFmpegFrameGrabber.getLengthInTime, in microseconds; returned to the caller as
     * the "length" extra.
     */
    private long videoLength;
    private Size videoSize;

    /**
     * duration and currentPosition share one scale; updateProgress divides both by 1,000,000 to
     * get seconds.
     */
    private long duration;
    private long currentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so runnables posted from the worker thread touch views safely.
        mHandler = new Handler(Looper.getMainLooper());
        setContentView(AppResources.LayoutRes.activity_preview_video);

        setupTitleBar();

        loadingDialog = new LoadingDialog(this, true, false);

        // After recreation the saved path takes precedence over the intent.
        if (savedInstanceState == null) {
            videoPath = getIntent()
                    .getStringExtra(EXTRA_VIDEO_PATH);
        } else {
            videoPath = savedInstanceState.getString(EXTRA_VIDEO_PATH);
        }
        // The early return skips all view setup, so the other view fields stay null in this case.
        if (CollectionUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(this, "剪辑的视频不存在，不支持当前视频剪辑", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Logger.i(TAG, "preview video path " + videoPath);

        videoContainer = findViewById(AppResources.IdRes.video_container);

        videoView = (VideoView) findViewById(AppResources.IdRes.video_view);
        try {
            // An IOException here is only logged, and setup continues.
            videoView.setDataSource("");
        } catch (IOException e) {
            Logger.d(TAG, "try set data source empty!");
        }
        playButton = (ImageView) findViewById(AppResources.IdRes.play_btn);
        thumbnailView = (ImageView) findViewById(AppResources.IdRes.thumbnail);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    mProgressContainer.setVisibility(View.VISIBLE);

                    playButton.setVisibility(View.VISIBLE);
                    // Drops every pending runnable on mHandler, including the delayed hide of the
                    // progress bar, so the controls stay visible while paused.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        videoView.setOnSurfaceTextureUpdatedListener(new VideoPlayer.SurfaceTextureUpdatedListener() {
            @Override
            public void onSurfaceTextureUpdated() {
                if (videoView.isPlaying()) {
                    // Scaled by 1000 to match the scale of duration before the labels and bar are
                    // redrawn on each rendered frame.
                    currentPosition = videoView.getCurrentPosition() * 1000;
                    updateProgress();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Once prepared, playback resumes from the current position; otherwise the
                    // source is set on first play and prepared asynchronously, without looping.
                    if (videoView.isReady()) {
                        Logger.d(TAG, "video view position = %d so resume", videoView.getCurrentPosition());
                        videoView.start();
                    } else {
                        videoView.setDataSource(videoPath);
                        videoView.setLooping(false);
                        videoView.prepareAsync();
                    }
                    playButton.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.GONE);

                    // The progress bar stays up for 3 seconds after play starts, then hides.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressContainer.setVisibility(View.GONE);
                        }
                    }, 3000);

                } catch (Exception e) {
                    // Any failure while starting or preparing falls back to a toast; the play
                    // button and thumbnail stay hidden in that case.
                    Toast.makeText(VideoPreviewActivity.this, "暂时不支持播放该格式的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.d(TAG, "video view complete");
                // Completion restores the start state: play button, thumbnail and progress shown,
                // with position reset to 0.
                playButton.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                mProgressContainer.setVisibility(View.VISIBLE);

                thumbnailView.setImageBitmap(thumbnailBitmap);
                currentPosition = 0;
                updateProgress();
            }
        });

        elapsedText = (TextView) findViewById(AppResources.IdRes.progress_left);
        remainingText = (TextView) findViewById(AppResources.IdRes.progress_right);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.progress);
        mProgressContainer = findViewById(AppResources.IdRes.progress_container);

        loadFrames();
        // Shows zeroed labels until the worker posts the real duration.
        updateProgress();
    }

    /**
     * Only landscape or square videos resize the container: e.g. 1920x1080 on a 1080px-wide screen
     * gives 1080 * 1080 / 1920 = 607px high; portrait videos keep the layout size.
     */
    private void adjustVideoSize() {
        if (videoSize != null) {
            final int height = videoSize.getHeight();
            final int width = videoSize.getWidth();
            if (height <= width) {
                videoContainer.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
                videoContainer.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * height / width;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops rather than pauses, and puts the play button and thumbnail back.
        videoView.stop();
        playButton.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdownNow interrupts the frame-grabbing task if it is still running.
            executor.shutdownNow();
        }
    }

    private void loadFrames() {
        loadingDialog.show(this, "视频解析中...");
        executor = AsyncExecutor.getInstance().runOnNewExecutor(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "begin video bitmap ");

                FFmpegFrameGrabber grabber = null;
                try {
                    grabber = new FFmpegFrameGrabber(videoPath);
                    grabber.start();
                    // Both fields are filled from the same value: duration drives the progress
                    // display and videoLength goes into the result.
                    duration = videoLength = grabber.getLengthInTime();

                    videoSize = new Size(grabber.getImageWidth(), grabber.getImageHeight());
                    // Seeks a few frames in, then takes the next key frame as the thumbnail.
                    grabber.setFrameNumber(5);
                    final Frame frame = grabber.grabKeyFrame();

                    AndroidFrameConverter converter = new AndroidFrameConverter();
                    thumbnailBitmap = converter.convert(frame);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished while the grabber ran, so the UI work
                            // is skipped then.
                            if (isFinishing()) return;
                            if (thumbnailBitmap != null)
                                thumbnailView.setImageBitmap(thumbnailBitmap);
                            adjustVideoSize();
                            updateProgress();
                            loadingDialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    Logger.e(TAG, "loadFrames method edit video grab frames", e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            loadingDialog.dismiss();
                            Toast.makeText(VideoPreviewActivity.this,
                                    "剪辑视频出错，可能不支持当前视频的格式剪辑", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on success and on failure, so the grabber is always stopped and
                    // released; errors while closing are only logged.
                    if (grabber != null) {
                        try {
                            grabber.stop();
                            grabber.release();
                        } catch (FrameGrabber.Exception e) {
                            Logger.w(TAG, "edit video stop grab frames", e);
                        }
                    }
                }
            }
        });
    }

    private void updateProgress() {
        // e.g. a position of 12,500,000 shows as formatTime(12) and a duration of 90,000,000 as
        // formatTime(90); the bar uses the raw values cast to int.
        elapsedText.setText(TimeUtils.formatTime(currentPosition / 1000 / 1000));
        remainingText.setText(TimeUtils.formatTime(duration / 1000 / 1000));

        progressBar.setProgress((int) currentPosition);
        progressBar.setMax((int) duration);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the path so a recreated activity skips the intent lookup.
        outState.putString(EXTRA_VIDEO_PATH, videoPath);
    }

    // 加载上方的titlebar
    private void setupTitleBar() {
        titleBar = (TitleBar) findViewById(AppResources.IdRes.title_bar);

        titleBar.setRightLayout(AppResources.LayoutRes.layout_title_right_icon_and_text);

        titleBar.setCenterLayout(AppResources.LayoutRes.layout_simple_title_center);
        titleBar.setBackgroundResource(AppResources.ColorRes.black);

        TextView doneText = (TextView) titleBar.findViewById(AppResources.IdRes.right_title);
        doneText.setText("完成");
        doneText.setTextColor(getResources().getColor(AppResources.ColorRes.white));
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries "path" and "length", and the thumbnail is cached under the
                // same path before the activity closes with result code 267.
                Intent intent = new Intent();
                intent.putExtra("path", videoPath);
                intent.putExtra("length", videoLength);
                VideoImageCache.cacheBitmap(videoPath, thumbnailBitmap);
                setResult(267, intent);
                finish();
            }
        });
        TextView centerTitle = (TextView) titleBar.findViewById(AppResources.IdRes.simple_title_center_text);
        centerTitle.setText("预览");
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setTextColor(getResources().getColor(AppResources.ColorRes.white));
    }
}
