/*
 * Registers for ModuleEvents, asks TopicRequestManager for the topic, and fills the views when
 * message 602 answers for this postId. An edit that returns RESULT_OK asks again, so showTopic can
 * run more than once. A video topic wires a CompatVideoView to its play button, time text, seek
 * bar, save button and a touch listener on the video frame; onPause pauses it and onDestroy
 * releases it.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.RichTextParser;
import com.welvavan.widget.topic.CompatVideoView;
import com.welvavan.widget.topic.PlaybackCallback;
import com.welvavan.widget.topic.SeekDisplayView;

/**
 * A topic (extra "postID"), opened from lists and notifications: its title, author, text (a rich topic's text
 * blocks) and pictures, and a video topic's video, played in place: play and pause, a progress bar to seek, a
 * sideways drag on the video to jump (the overlay shows where to), and "save" to the gallery. Its author may edit it
 * (编辑); the user's own topic that the server holds under audit opens in the audit view instead.
 */
public class TopicDetailActivity extends HTBaseActivity {
    /** Whether the tip that a video plays over the mobile network is still to show; playback clears it. */
    public static boolean showMobileNetworkTip = true;
    /**
     * Request code for the edit screen, matched again in onActivityResult.
     */
    private static final int REQUEST_MODIFY = 1;
    private long postId;
    private CompatVideoView videoView;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 602)
        public void onRecvTopicDetail(boolean succ, long id, TopicItem topic) {
            // Replies for every requested topic arrive here, so those for another id are dropped.
            if (id != postId) {
                return;
            }
            if (!succ || topic == null) {
                AppHelper.showToast(TopicDetailActivity.this, getString(R.string.topic_load_failed));
                return;
            }
            // Any nonzero audit status hands over to the audit view and closes this screen without
            // showing the topic.
            if (topic.getAuditStatus() != 0) {
                AppHelper.openTopicOnAudit(TopicDetailActivity.this, id, topic.getAuditStatus());
                finish();
                return;
            }
            showTopic(topic);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        setTitleText(getString(R.string.topic_detail_title));
        // A missing extra gives 0, which is still requested.
        postId = getIntent().getLongExtra("postID", 0);
        // Registered before the request, so the reply is heard even if it comes back at once.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        TopicRequestManager.getInstance().requestTopicDetail(postId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            TopicRequestManager.getInstance().requestTopicDetail(postId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed first, so a late reply cannot reach showTopic while the activity
        // is being torn down.
        EventNotifyCenter.remove(callback);
        if (videoView != null) {
            videoView.onDestroy();
        }
        super.onDestroy();
    }

    private void showTopic(final TopicItem topic) {
        ((TextView) findViewById(R.id.tv_title)).setText(topic.getTitle());
        if (topic.getUserInfo() != null) {
            ((TextView) findViewById(R.id.tv_author)).setText(topic.getUserInfo().nick);
            // The edit button appears only when the author is the current user; a later showTopic
            // never hides it again.
            if (topic.getUserInfo().userID == UserManager.getInstance().getUserid()) {
                titleRightButton.setVisibility(View.VISIBLE);
                titleRightButton.setText(R.string.topic_edit);
                titleRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.openModifyTopic(TopicDetailActivity.this, REQUEST_MODIFY, topic);
                    }
                });
            }
        }
        ((TextView) findViewById(R.id.tv_content)).setText(
                topic.getRich() == 1 ? RichTextParser.parse(topic.getDetail()) : topic.getDetail());
        // The content text went through RichTextParser only when getRich() is 1. The video is
        // parsed from the voice field and shown only when it has a URL.
        VideoInfo video = VideoInfo.convertFromString(topic.getVoice());
        if (video != null && video.videourl != null) {
            showVideo(video);
        }
        LinearLayout pictures = (LinearLayout) findViewById(R.id.ll_pictures);
        // Cleared first, so that a second showTopic after an edit does not add the pictures again.
        pictures.removeAllViews();
        for (String url : topic.getImages()) {
            PipelineView picture = new PipelineView(this);
            // Full width, wrapping height and adjustViewBounds keep each picture's aspect ratio;
            // the pictures are 8 dp apart.
            picture.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dipToPx(this, 8);
            pictures.addView(picture, params);
            picture.loadImage(ImageUriUtils.toUri(url), Config.defaultConfig(), null);
        }
    }

    /**
     * Each call sets the URL and listeners again. videoView stays assigned afterwards, which
     * onPause and onDestroy check.
     */
    private void showVideo(VideoInfo video) {
        final View frame = findViewById(R.id.fl_video);
        frame.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_video_controls).setVisibility(View.VISIBLE);
        final View playButton = findViewById(R.id.iv_video_play);
        final TextView timeText = (TextView) findViewById(R.id.tv_video_time);
        final SeekBar progressBar = (SeekBar) findViewById(R.id.sb_video_progress);
        final SeekDisplayView seekDisplay = (SeekDisplayView) findViewById(R.id.seek_display);
        videoView = (CompatVideoView) findViewById(R.id.video_view);
        videoView.setVideoUrl(video.videourl);
        videoView.setPlaybackCallback(new PlaybackCallback() {
            // The play button is hidden while preparing and playing, and shown on pause,
            // completion and error; buffering leaves it as it is.
            @Override
            public void onPreparing() {
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onPlaying() {
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onPaused() {
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long positionMs, long bufferedMs, long durationMs) {
                // Time is shown in whole seconds and the bar in milliseconds. For example,
                // position 65000 of 200000 with 90000 buffered shows
                // formatTime(65)/formatTime(200) and sets max 200000, progress 65000 and secondary
                // progress 90000.
                timeText.setText(TimeUtils.formatTime(positionMs / 1000) + "/" + TimeUtils.formatTime(durationMs / 1000));
                progressBar.setMax((int) durationMs);
                progressBar.setProgress((int) positionMs);
                progressBar.setSecondaryProgress((int) bufferedMs);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip shows only while the flag is set and the device is connected but not on
                // Wi-Fi; play is called either way.
                if (showMobileNetworkTip && NetworkUtils.isNetworkConnected(TopicDetailActivity.this)
                        && !NetworkUtils.isWifi(TopicDetailActivity.this)) {
                    AppHelper.showToast(TopicDetailActivity.this, getString(R.string.video_mobile_network_tip));
                }
                videoView.play();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, on release, not while dragging. The progress is in milliseconds
                // because max was set to the duration in milliseconds.
                videoView.seekTo(seekBar.getProgress());
            }
        });
        findViewById(R.id.tv_video_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.downloadVideo();
            }
        });
        // A sideways drag over the video jumps through it, the width of the video being its whole length;
        // a tap pauses it.
        frame.setOnTouchListener(new View.OnTouchListener() {
            // Movement within the platform's touch slop stays a tap.
            private final int slop = ViewConfiguration.get(TopicDetailActivity.this).getScaledTouchSlop();
            private float startX;
            private long startPosition;
            // -1 means no jump in this gesture; it is reset on every down.
            private long target = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every event. With a duration of 0 or less no jump starts, so the gesture
                // can only act as a tap.
                long duration = videoView.getDuration();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startPosition = videoView.getCurrentPosition();
                        target = -1;
                        // Returning true for the down is what makes the move and up events come
                        // here.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - startX;
                        // Once a jump has begun it continues, even if the finger comes back inside
                        // the slop.
                        if (duration > 0 && (target >= 0 || Math.abs(dx) > slop)) {
                            // Stops the parent from taking over the gesture once a jump is under
                            // way.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // The view's width stands for the whole duration. With width 1000 px,
                            // duration 200000 ms, start 50000 ms and dx 250, the target is 100000
                            // ms; dx -400 would give -30000, clamped to 0.
                            target = Math.max(0, Math.min(duration, startPosition + (long) (dx * duration / v.getWidth())));
                            seekDisplay.setVisibility(View.VISIBLE);
                            seekDisplay.showJumpTime(TimeUtils.formatTime(target / 1000) + "/"
                                    + TimeUtils.formatTime(duration / 1000), dx > 0);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        seekDisplay.setVisibility(View.GONE);
                        // A jump seeks to its target. A gesture that never passed the slop pauses
                        // a playing video and leaves a paused one alone.
                        if (target >= 0) {
                            videoView.seekTo(target);
                        } else if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        return true;
                    default:
                        // A cancel or any other action hides the overlay without seeking; the next
                        // down clears target.
                        seekDisplay.setVisibility(View.GONE);
                        return true;
                }
            }
        });
    }
}
