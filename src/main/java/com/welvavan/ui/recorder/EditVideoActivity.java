/*
 * Lets the user trim a video file to a range of at least five seconds and at most the recorder's
 * maximum, then hands the resulting path, duration, dimensions and byte size back to the caller. A
 * background FFmpeg decode measures the clip's length and frame size and feeds evenly spaced key
 * frames into the timeline strip. The timeline handles set the left and right bounds, the seek bar
 * picks a playback start inside them, and surface-texture updates stop playback at the right
 * bound. Positions are kept in microseconds and converted to the player's milliseconds. On "done"
 * the file is either passed through or cut on a second executor, and results posted back to the
 * main thread are dropped once the activity is finishing or destroyed.
 */
package com.welvavan.ui.recorder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.Analytics;
import com.welvavan.bbs.R;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.dialog.MenuItem;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.utils.StorageUtils;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.utils.VideoUtils;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.VideoPlayer;
import com.welvavan.video.views.VideoSeekBarView;
import com.welvavan.video.views.VideoTimelineView;
import com.welvavan.video.views.VideoView;
import com.welvavan.video.views.scalable.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class EditVideoActivity extends FragmentActivity
{
    private static final String TAG = "EditVideoActivity";

    /**
     * These intent extras are read in onCreate, and the same keys name the saved-state entries, so
     * a recreated activity restores the path and recorder flag from its bundle instead of the
     * intent.
     */
    public static final String EXTRA_VIDEO_PATH = "VIDEO_PATH";
    public static final String EXTRA_FROM_RECORDER = "FROM_RECORDER";
    /**
     * Lives only in saved state. It is true when the last "done" passed the original file through
     * uncut, which also stops the original recording from being deleted.
     */
    private static final String EXTRA_NOT_EDITED = "NOT_EDITED";
    /**
     * Keys of the extras on the 519 result intent. KEY_LENGTH holds the selected span in
     * microseconds and KEY_SIZE the output file's length in bytes.
     */
    public static final String KEY_PATH = "path";
    public static final String KEY_LENGTH = "length";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_SIZE = "size";

    private TitleBar titleBar;
    private VideoView videoView;
    private View videoContainer;
    private ImageView playButton, thumbnailView;
    private VideoTimelineView timelineView;
    private TextView leftProgressText, rightProgressText, selectedLengthText, minMaxText;
    private VideoSeekBarView seekBarView;

    /**
     * fullLength and rightPosition are assigned on the decode executor and read on the main
     * thread. leftPosition starts at zero, so a fresh edit covers the whole clip.
     */
    private long fullLength, leftPosition, rightPosition; // us
    /**
     * The five-second minimum as a fraction of fullLength, for example 0.25 for a 20-second clip.
     * It is used to push a handle back when the range gets too short.
     */
    private float minLengthRatio;
    /**
     * Playback start in microseconds, kept between the handles. It is divided by 1000 for seekTo
     * and advanced while the video plays.
     */
    private long seekPosition;
    private LoadingDialog progressDialog;
    private Handler mHandler;
    private Size videoSize;
    private String videoPath;
    private boolean fromRecorder;
    private boolean notEdited;
    private ExecutorService decodeExecutor, saveExecutor;
    /**
     * Stands in for the platform isDestroyed on devices below API 17.
     */
    private boolean destroyed;

    /**
     * Holds the most recent thumbnail job so onDestroy can remove it from the shared executor if
     * it has not run yet.
     */
    private Runnable thumbnailTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every background job posts its UI work through this main-looper handler, and onDestroy
        // clears its queue.
        mHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_edit_video);
        initTitleBar();

        progressDialog = new LoadingDialog(this, true, false);

        // handle intent data
        if (savedInstanceState == null) {
            // A fresh launch reads the intent. A recreated activity uses the bundle written by
            // onSaveInstanceState, including notEdited.
            videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
            fromRecorder = getIntent().getBooleanExtra(EXTRA_FROM_RECORDER, false);
        } else {
            videoPath = savedInstanceState.getString(EXTRA_VIDEO_PATH);
            fromRecorder = savedInstanceState.getBoolean(EXTRA_FROM_RECORDER, false);
            notEdited = savedInstanceState.getBoolean(EXTRA_NOT_EDITED, false);
        }

        // The activity ends here before any view is bound, which is why stopVideo checks videoView
        // for null when onDestroy follows.
        if (videoPath == null || !new File(videoPath).exists()) {
            Toast.makeText(this, "该视频文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Logger.i(TAG, "edit video path " + videoPath + ", from recorder " + fromRecorder);

        // init views
        videoContainer = findViewById(R.id.video_container);
        videoView = findViewById(R.id.video_view);
        timelineView = findViewById(R.id.slice_progress);
        leftProgressText = findViewById(R.id.progress_left);
        rightProgressText = findViewById(R.id.progress_right);
        selectedLengthText = findViewById(R.id.selected_length);
        selectedLengthText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFilePicker();
            }
        });

        minMaxText = findViewById(R.id.min_max);
        // The five-second minimum matches the 5000000 microsecond checks in the drag handlers.
        // maxDuration is in milliseconds, so it is divided by 1000 for display.
        minMaxText.setText(String.format("最少%d秒，最多%d秒", 5, VideoRecorder.maxDuration / 1000L));

        try {
            videoView.setDataSource("");
        } catch (IOException e) {
            Logger.e(TAG, "try set data source empty!");
        }
        playButton = findViewById(R.id.play_btn);
        thumbnailView = findViewById(R.id.thumbnail);

        videoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pauseVideo();
            }
        });
        // Each play request is a seek to seekPosition, and playback only starts once that seek has
        // landed.
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                Logger.d(TAG,
                    "onSeekComplete position " + videoView.getCurrentPosition() + ", seek " + seekPosition);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                playButton.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                // After the clip ends, the play position returns to the left handle so the next
                // tap replays the selected range.
                leftPosition = (long)(timelineView.getProgressLeft() * fullLength);
                updateTimeLabels();
                seekPosition = leftPosition;
                Logger.d(TAG, "video view complete " + leftPosition);

                seekBarView.setProgress(timelineView.getProgressLeft());
            }
        });
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // On the first tap the player is not ready, so it loads videoPath and prepares
                    // asynchronously. The seek then happens in onPrepared and playback in
                    // onSeekComplete. Later taps seek directly.
                    if (videoView.isReady()) {
                        thumbnailView.setVisibility(View.GONE);
                        videoView.seekTo((int)(seekPosition / 1000));
                        Logger.d(TAG, "video view position " +
                            videoView.getCurrentPosition() + ", seek " + seekPosition);
                    } else {
                        videoView.setDataSource(videoPath);
                        videoView.setLooping(false);
                        videoView.setOnPreparedAsyncListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mp)
                            {
                                thumbnailView.setVisibility(View.GONE);
                                videoView.seekTo((int)(seekPosition / 1000));
                            }
                        });
                    }
                    playButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any exception from loading or seeking leaves the play button visible and
                    // only shows a toast.
                    Toast.makeText(EditVideoActivity.this, "暂时不支持播放该格式的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        timelineView.setListener(new VideoTimelineView.TimelineListener()
        {
            @Override
            public void onProgressLeftChanged(float progress)
            {
                // Progress is a 0 to 1 fraction of the clip. For example, 0.3 of a 20-second clip
                // gives 6,000,000 us. Playback pauses so it cannot run outside the moving range.
                leftPosition = Math.round(fullLength * (double) progress);
                seekPosition = leftPosition;
                updateTimeLabels();
                pauseVideo();

                seekBarView.setProgress(timelineView.getProgressLeft());
            }
            @Override
            public void onProgressRightChanged(float progress)
            {
                rightPosition = Math.round(fullLength * (double) progress);
                updateTimeLabels();
                pauseVideo();

                seekBarView.setProgress(timelineView.getProgressLeft());
            }
            @Override
            public void onLeftDragEnded(float progress)
            {
                // If the drop would leave less than five seconds, the left handle snaps back
                // instead. Example on a 20-second clip: right at 12 s (0.6), left dropped at 9 s
                // gives a 3-second gap, so left moves to 0.6 - 0.25 = 0.35, which is 7 s.
                long progressL = Math.round(fullLength * (double) progress);
                if ((rightPosition - progressL) < 5000000L) {
                    float ratioL = (float)rightPosition / (float)fullLength - minLengthRatio;
                    timelineView.setProgressLeft(ratioL);
                    // In this branch leftPosition is not assigned here, and only the thumbnail is
                    // refreshed at the snapped spot.
                    loadThumbnail((long)(fullLength * ratioL));
                } else {
                    leftPosition = progressL;
                    seekPosition = leftPosition;
                    loadThumbnail(leftPosition);
                    Logger.d(TAG, "onLeftProgressChanged progress %f, full %d, length %d", progress, fullLength, leftPosition);
                    updateTimeLabels();

                    seekBarView.setProgress(timelineView.getProgressLeft());
                }
            }
            @Override
            public void onRightDragEnded(float progress)
            {
                long progressR = Math.round(fullLength * (double) progress);
                // This mirrors the left case. With left at 6 s of 20 s, dropping right at 9 s
                // moves it to 0.3 + 0.25 = 0.55, which is 11 s. rightPosition and the labels are
                // not updated in this branch.
                if ((progressR - leftPosition) < 5000000L) {
                    float ratioR = (float)leftPosition / (float)fullLength + minLengthRatio;
                    timelineView.setProgressRight(ratioR);
                } else {
                    rightPosition = progressR;
                    Logger.d(TAG, "onLeftProgressChanged progress %f, full %d, length %d", progress, fullLength, leftPosition);
                    updateTimeLabels();
                }
            }
            @Override
            public void onFrameCountChanged()
            {
                // Apart from the debug file picker, this is the only place decoding starts. It
                // waits until the timeline knows how many frame slots it has.
                extractFrames();
            }
        });
        seekBarView = findViewById(R.id.video_seekbar);
        seekBarView.listener = new VideoSeekBarView.SeekListener()
        {
            @Override
            public void onSeek(float progress)
            {
                // The seek position is clamped to the handles. For example, 0.1 with handles at
                // 0.2 and 0.8 becomes 0.2, and the seek bar is redrawn there.
                if (progress < timelineView.getProgressLeft()) {
                    progress = timelineView.getProgressLeft();
                    seekBarView.setProgress(progress);
                } else if (progress > timelineView.getProgressRight()) {
                    progress = timelineView.getProgressRight();
                    seekBarView.setProgress(progress);
                }

                seekPosition = (long)(fullLength * progress);
                // Playback pauses instead of seeking, so the new position takes effect on the next
                // play tap.
                if (videoView.isPlaying()) {
                    pauseVideo();
                }
            }
        };
        videoView.setOnSurfaceTextureUpdatedListener(new VideoPlayer.SurfaceTextureUpdatedListener()
        {
            @Override
            public void onSurfaceTextureUpdated()
            {
                if (videoView.isPlaying()) {
                    // The player reports milliseconds; multiplying by 1000 gives microseconds to
                    // compare with the handle positions.
                    long progress = videoView.getCurrentPosition() * 1000L;
                    // Passing the right handle ends the selected range. The play position rewinds
                    // to the left handle, the thumbnail is reloaded there, and playback pauses.
                    if (progress > rightPosition) {
                        seekPosition = leftPosition;
                        loadThumbnail(seekPosition);
                        seekBarView.setProgress(timelineView.getProgressLeft());
                        pauseVideo();
                    } else {
                        // seekPosition only moves forward. A reported position earlier than it
                        // leaves both it and the seek bar unchanged.
                        if (progress >= seekPosition) {
                            seekPosition = progress;
                        }

                        float ratio = (float)seekPosition / (float)fullLength;
                        seekBarView.setProgress(ratio);
                    }
                }
            }
        });
    }

    /**
     * Grabs the frame at the given microsecond position on the shared executor and posts the
     * bitmap to the thumbnail view. Each call replaces thumbnailTask, so onDestroy can only remove
     * the latest one.
     */
    private void loadThumbnail(final long progress)
    {
        thumbnailTask = new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = VideoUtils.getFrameAtTime(videoPath, progress);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        thumbnailView.setImageBitmap(bitmap);
                    }
                });
            }
        };
        AsyncExecutor.getInstance().execute(thumbnailTask);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isDestroyed()
    {
        return DeviceUtils.isJellyBeanMr1OrLater()? super.isDestroyed() : destroyed;
    }

    private void stopVideo()
    {
        // videoView is still null when onCreate finished early because of a missing file.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stop();
            playButton.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private void pauseVideo()
    {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private void showFilePicker()
    {
        // Only debug builds offer the picker. It lists every file in the app's video directory.
        if (AppFramework.getInstance().isDebug()) {
            final File dirs = StorageUtils.getVideoDir();
            List<MenuItem> buttonItems = new ArrayList<>();
            for (final File file : dirs.listFiles()) {
                MenuItem item = new MenuItem(file.getName(), new MenuItem.OnItemClickListener() {
                    @Override
                    public void onClick() {
                        // Picking a file replaces videoPath and reruns the decode, which resets
                        // fullLength and rightPosition. leftPosition is not reset.
                        videoPath = file.getAbsolutePath();
                        extractFrames();
                    }
                });
                buttonItems.add(item);
            }

            progressDialog.showMenu(buttonItems);
        }
    }

    private void updateTimeLabels()
    {
        // Microseconds are divided down to whole seconds with truncation. For example, 65,400,000
        // us shows as 65.
        leftProgressText.setText(TimeUtils.formatTime(leftPosition / 1000L / 1000L));
        rightProgressText.setText(TimeUtils.formatTime(rightPosition / 1000L / 1000L));
        int lengthInSec = (int)((rightPosition - leftPosition) / 1000L / 1000L);
        // Exceeding the limit in whole seconds turns the label red. With maxDuration 60000, a
        // 61-second range shows both the limit and the current length.
        if (lengthInSec > VideoRecorder.maxDuration / 1000L) {
            selectedLengthText.setText(String.format("最长%d秒，当前%d秒", VideoRecorder.maxDuration / 1000L, lengthInSec));
            selectedLengthText.setTextColor(getResources().getColor(R.color.red2));
        } else {
            selectedLengthText.setText(String.format("已选%d秒", lengthInSec));
            selectedLengthText.setTextColor(getResources().getColor(R.color.green2));
        }
    }

    private void adjustVideoLayout()
    {
        if (videoSize != null) {
            int videoHeight = videoSize.getHeight();
            int videoWidth = videoSize.getWidth();

            // Only landscape videos are resized, to full screen width and a proportional height. A
            // 1920x1080 clip on a 1080-pixel-wide screen gets a height of 1080*1080/1920 = 607.
            // Portrait videos keep the layout's own size.
            if (videoHeight < videoWidth) {
                videoContainer.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
                videoContainer.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * videoHeight / videoWidth;
            }
        }
    }

    private void extractFrames()
    {
        // The dialog is dismissed either by the first posted update or by the error path.
        progressDialog.show(this, "视频解析中...");
        decodeExecutor = AsyncExecutor.getInstance().runOnNewExecutor(
            new Runnable()
            {
                @Override
                public void run()
                {
                    FFmpegFrameGrabber grabber = null;
                    try {
                        Logger.d(TAG, "begin video bitmap ");
                        grabber = new FFmpegFrameGrabber(videoPath);
                        grabber.start();
                        // FFmpegFrameGrabber reports length in microseconds, which sets the unit
                        // for every position field. The right handle starts at the clip's end.
                        fullLength = grabber.getLengthInTime();
                        rightPosition = fullLength;
                        minLengthRatio = (float)(5 * 1000000L) / (float)fullLength;
                        timelineView.setVideoLength(fullLength);
                        videoSize = new Size(grabber.getImageWidth(), grabber.getImageHeight());
                        // Labels and layout update as soon as the length is known, and the dialog
                        // closes here, so the strip fills in after the dialog is gone.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                updateTimeLabels();
                                adjustVideoLayout();
                                progressDialog.dismiss();
                            }
                        });

                        int frameNums = grabber.getLengthInFrames();
                        int frameToLoad = timelineView.getFrameCount();
                        // The strip is cleared before the loop, so a re-decode from the file
                        // picker starts with an empty timeline.
                        timelineView.destroy();
                        Logger.d(TAG, "begin video bitmap grabed.. %d, %d", frameNums, frameToLoad);
                        for (int i = 0; i < frameToLoad; ++i) {
                            if (i == 0) {
                                grabber.setFrameNumber(5); // the cover frame is taken a few frames in
                            } else {
                                // Frames are spread evenly across the clip. For example, with 600
                                // frames and 10 slots, i = 3 targets frame 180. grabKeyFrame
                                // returns a key frame, so the image can come from near that point
                                // rather than exactly at it.
                                grabber.setFrameNumber(i * frameNums / frameToLoad);
                            }
                            Frame frame = grabber.grabKeyFrame();
                            AndroidFrameConverter bitmapConverter = new AndroidFrameConverter();
                            Bitmap bitmap = bitmapConverter.convert(frame);
                            int height = timelineView.getFrameSize();
                            int width = timelineView.getFrameWidth();
                            // Each frame is scaled to the timeline's slot size before being handed
                            // over.
                            final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            // The first full-size bitmap is kept because it is posted to
                            // thumbnailView below as the cover image.
                            if (i != 0) {
                                bitmap.recycle();
                            }

                            final int index = i;
                            Logger.d(TAG, "video bitmap " + scaleBitmap + ", width " + width + ", height " + height);
                            if (scaleBitmap != null) {
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (isFinishing() || isDestroyed()) {
                                            return;
                                        }
                                        if (index == 0) {
                                            thumbnailView.setImageBitmap(bitmap);
                                        }
                                        timelineView.addFrame(scaleBitmap);
                                    }
                                });
                            }
                        }
                    } catch (final Throwable ex) {
                        // Any failure closes the dialog and shows a toast. Frames already posted
                        // stay in the strip.
                        Logger.w(TAG, "loadFrames method edit video grab frames", ex);
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                progressDialog.dismiss();
                                Toast.makeText(EditVideoActivity.this, "视频解析出错，可能不支持当前视频", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // The grabber is stopped and released on every path, and a failure while
                        // stopping is only logged.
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
            }
        );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen stops playback and restores the play button and thumbnail, matching
        // the stopped player on return.
        videoView.stop();
        playButton.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Set for isDestroyed on older platforms before the posted runnables would check it.
        destroyed = true;
        if (mHandler != null) {
            // Drops every pending posted UI update so none touches views after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (saveExecutor != null) {
            // shutdownNow interrupts any decode or save still running for this screen.
            saveExecutor.shutdownNow();
        }
        if (decodeExecutor != null) {
            decodeExecutor.shutdownNow();
        }
        if (thumbnailTask != null) {
            AsyncExecutor.getInstance().remove(thumbnailTask);
        }

        stopVideo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores what onCreate reads back on recreation.
        outState.putString(EXTRA_VIDEO_PATH, videoPath);
        outState.putBoolean(EXTRA_FROM_RECORDER, fromRecorder);
        outState.putBoolean(EXTRA_NOT_EDITED, notEdited);
    }

    private void initTitleBar()
    {
        // Back finishes without setting a result. "Done" validates the range, then saves and
        // returns the result.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.layout_title_left_icon_and_text);
        titleBar.setRightLayout(R.layout.layout_title_right_icon_and_text);

        titleBar.setBackgroundResource(R.color.black);

        TextView headerTitle = titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));

        ImageView back = titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View)back.getParent()).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView doneText = titleBar.findViewById(R.id.right_title);
        doneText.setText("完成");
        doneText.setTextColor(getResources().getColor(R.color.white));
        doneText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check allows one second over the limit, in microseconds. With maxDuration
                // 60000 the cap is 61,000,000 us. The label turns red only above the truncated 60
                // s, so a range of 60.9 s passes here.
                long selectedLength = rightPosition - leftPosition;
                if (selectedLength > (VideoRecorder.maxDuration + 1000L) * 1000L) {
                    Toast.makeText(EditVideoActivity.this, "视频时间超过限制", Toast.LENGTH_SHORT).show();
                } else {
                    // The full, untrimmed range from the recorder, or from a file where
                    // the codec is H.264 or MPEG-4, skips cutting and returns the original path.
                    if ((fromRecorder || isH264OrMpeg4())
                        && timelineView.getProgressLeft() == 0 && timelineView.getProgressRight() == 1) {
                        // notEdited decides whether the source file is returned as is and whether
                        // a recorder file is kept.
                        notEdited = true;
                    } else {
                        notEdited = false;
                    }
                    Analytics.getInstance().logEvent("record-edited", notEdited);
                    progressDialog.show(EditVideoActivity.this, "视频剪辑中...");
                    saveExecutor = AsyncExecutor.getInstance().runOnNewExecutor(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final String filePath;
                                if (notEdited) {
                                    filePath = videoPath;
                                } else {
                                    // cutVideo takes a start and a duration, both in microseconds,
                                    // and its returned path is checked for emptiness as the
                                    // failure signal.
                                    filePath = VideoUtils.cutVideo(new File(videoPath), leftPosition, rightPosition - leftPosition);
                                }
                                // The cover always comes from the source at leftPosition, which is
                                // the first frame of the cut.
                                final Bitmap bitmap = VideoUtils.getFrameAtTime(videoPath, leftPosition);

                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (isFinishing() || isDestroyed()) {
                                            return;
                                        }
                                        progressDialog.dismiss();
                                        Analytics.getInstance().logEvent("record-edited-complete");
                                        // The size limit is checked before success. A maxFileSize
                                        // of 0 disables it, and the limit is shown in megabytes.
                                        if (VideoRecorder.maxFileSize != 0L && FileUtils.getFileSize(filePath) > VideoRecorder.maxFileSize) {
                                            long sizeM = VideoRecorder.maxFileSize / 1024L / 1024L;
                                            Toast.makeText(EditVideoActivity.this, "视频剪辑过大，限制" + sizeM + "M", Toast.LENGTH_SHORT).show();
                                        } else if (!CollectionUtils.isEmpty(filePath)) {
                                            Toast.makeText(EditVideoActivity.this, "视频剪辑完成", Toast.LENGTH_SHORT).show();
                                            // A recorder file is deleted only when a new cut
                                            // replaced it. A passed-through original is kept
                                            // because it is the result.
                                            if (videoPath != null && fromRecorder && !notEdited) {
                                                new File(videoPath).delete();
                                            }
                                            // The result length is the selected span in
                                            // microseconds, not measured from the output file.
                                            long videoLength = rightPosition - leftPosition;
                                            VideoImageCache.cacheBitmap(filePath, bitmap);
                                            Pair<Integer, Integer> pair = VideoUtils.getVideoSize(new File(filePath));
                                            long videoSize = new File(filePath).length();
                                            Intent intent = new Intent();
                                            intent.putExtra(KEY_PATH, filePath);
                                            intent.putExtra(KEY_LENGTH, videoLength);
                                            intent.putExtra(KEY_WIDTH, pair.first);
                                            intent.putExtra(KEY_HEIGHT, pair.second);
                                            intent.putExtra(KEY_SIZE, videoSize);
                                            // The path, span, dimensions and bytes go back under
                                            // the KEY_ extras with result code 519, and the
                                            // activity closes.
                                            setResult(519, intent);
                                            finish();
                                        } else {
                                            Toast.makeText(EditVideoActivity.this, "视频剪辑失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    );
                }
            }
        });
    }

    private boolean isH264OrMpeg4()
    {
        // VideoUtils reports the file's codec id, which is compared with the FFmpeg constants to
        // allow the uncut pass-through.
        int codecId = VideoUtils.getVideoCodecId(new File(videoPath));
        return codecId == avcodec.AV_CODEC_ID_H264 || codecId == avcodec.AV_CODEC_ID_MPEG4;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request 266 and code 267 is forwarded unchanged as 519, after the same
        // recorder-file cleanup as "done".
        if (requestCode == 266 && resultCode == 267) {
            if (videoPath != null && fromRecorder && !notEdited) {
                new File(videoPath).delete();
            }
            setResult(519, data);
            finish();
        }
    }
}
