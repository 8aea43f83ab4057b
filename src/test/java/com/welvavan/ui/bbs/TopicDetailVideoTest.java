/*
 * Drives the video player on topic 504's detail screen: play, pause by a tap, sideways drags that
 * preview a time and then seek to it, playing to the end, and saving the video to the save folder.
 * Every test starts with openVideoTopic, which opens the screen, taps play and waits until the
 * CompatVideoView reports that it is playing. The touch helper then sends raw events to the video
 * frame, and run advances time. The activity and video fields are set by openVideoTopic and read
 * by the helpers, so it must be called first.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavan.AppPaths;
import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.framework.base.utils.algorithm.HashUtils;
import com.welvavan.resource.ResourcePool;
import com.welvavan.widget.topic.CompatVideoView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailVideoTest extends AppTest {
    private TopicDetailActivity activity;
    private CompatVideoView video;

    private void openVideoTopic() {
        Media.playRealLengths();
        activity = open(TopicDetailActivity.class, new Intent().putExtra("postID", 504L).putExtra("isVideo", true));
        // The frame becomes visible only once the topic has loaded as a video, so the play button
        // is not tapped before then.
        await("the video shows", () -> activity.findViewById(R.id.fl_video).getVisibility() == View.VISIBLE);
        video = (CompatVideoView) activity.findViewById(R.id.video_view);
        activity.findViewById(R.id.iv_video_play).performClick();
        await("it plays", () -> video.isPlaying());
    }

    @Test
    public void aVideoTopicPlaysPausesShowsItsProgressAndIsSavedToTheGallery() throws Exception {
        openVideoTopic();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_play).getVisibility());
        // The clip is two seconds long, so after 1100 ms the time label reads 0:01/0:02. The bar's
        // maximum is the length in ms, 2000, and its progress is past 1000.
        run(1100);
        assertEquals("0:01/0:02", text(R.id.tv_video_time));
        SeekBar progress = (SeekBar) activity.findViewById(R.id.sb_video_progress);
        assertEquals(2000, progress.getMax());
        assertTrue(progress.getProgress() >= 1000);

        // A down and an up at the same x, with no move in between, count as a tap on the frame,
        // which pauses playback and brings back the play button.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_video_play).getVisibility());

        activity.findViewById(R.id.tv_video_save).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // The saved file's name is the hash of the full download URL plus .mp4, and it sits in the
        // save-video folder.
        final File saved = new File(AppPaths.getSaveVideoDir(), HashUtils.hash(server.getBaseUrl() + "/files/topic-504.mp4") + ".mp4");
        await("the video is saved", () -> ShadowToast.getTextOfLatestToast().startsWith("视频已保存到本地SaveVideo目录"));
        // The server keeps the file Base64 encoded, so it is decoded before it is compared byte
        // for byte with what was written.
        byte[] served = Base64.getDecoder().decode(server.getState().files.get("topic-504.mp4"));
        assertTrue(Arrays.equals(served, Files.readAllBytes(saved.toPath())));
        // A second save of the same video finds the file and only shows the already-downloaded
        // toast, which is read at once without waiting.
        activity.findViewById(R.id.tv_video_save).performClick();
        assertEquals("视频已下载！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSidewaysDragShowsTheJumpTimeForwardAndBackAndSeeksThere() {
        openVideoTopic();
        run(500);
        View frame = activity.findViewById(R.id.fl_video);
        TextView jump = (TextView) activity.findViewById(R.id.tv_jump_time);
        // A drag one full frame width to the right from x=10 asks for more than the clip holds, so
        // the jump label is clamped at 0:02/0:02 and shows the fast-forward icon.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + frame.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_display).getVisibility());
        assertEquals("0:02/0:02", jump.getText().toString());
        assertTrue(same(jump.getCompoundDrawables()[0], R.drawable.exo_controls_fastforward));

        // The same width to the left of the start clamps at 0:00 and switches to the rewind icon;
        // lifting the finger there hides the preview and seeks.
        touch(MotionEvent.ACTION_MOVE, 10 - frame.getWidth());
        assertEquals("0:00/0:02", jump.getText().toString());
        assertTrue(same(jump.getCompoundDrawables()[0], R.drawable.exo_controls_rewind));
        touch(MotionEvent.ACTION_UP, 10 - frame.getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.seek_display).getVisibility());
        run(100);
        // Playback was near 500 ms and the seek goes back to 0, so a position under 300 after
        // another 100 ms shows that the seek happened and playing went on.
        assertTrue("position " + video.getCurrentPosition(), video.getCurrentPosition() < 300);
        assertTrue(video.isPlaying());
    }

    @Test
    public void aVideoPlayedToItsEndStopsWithItsPlayButtonAndPlaysAgain() {
        openVideoTopic();
        // The play button reappears when playback ends, and the pause state is checked after it.
        await("it ends", () -> activity.findViewById(R.id.iv_video_play).getVisibility() == View.VISIBLE);
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.iv_video_play).performClick();
        await("it plays again", () -> video.isPlaying());
    }

    @Test
    public void anotherVideosFailedDownloadAndAnotherPagesSaveOfThisOneLeaveItPlaying() throws Exception {
        openVideoTopic();
        // A separate download into the download folder, of a file the server does not have; the
        // test checks that its failure neither stops the video nor shows the play button.
        final Order other = new Order.Builder().setDir(AppPaths.getDownloadDir()).setName("other.mp4").setSuffix(Suffix.MP4)
                .setFileType(FileType.MP4).addLink(server.getBaseUrl() + "/files/none.mp4", Link.ReaderType.NORMAL).build();
        ResourcePool.getInstance().startOrderDownload(other);
        await("the other download fails", () -> OrderStateManager.getInstance().getState(other).getStatus() == OrderState.Status.FAILED);
        run(100);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_play).getVisibility());

        // A second detail screen for the same topic can still save the video.
        final TopicDetailActivity second = open(TopicDetailActivity.class, new Intent().putExtra("postID", 504L).putExtra("isVideo", true));
        await("the video shows again", () -> second.findViewById(R.id.fl_video).getVisibility() == View.VISIBLE);
        second.findViewById(R.id.tv_video_save).performClick();
        await("the video is saved", () -> ShadowToast.getTextOfLatestToast().startsWith("视频已保存到本地SaveVideo目录"));
    }

    private boolean same(Drawable shown, int id) {
        // Drawables loaded separately are distinct objects, so they are compared by their constant
        // state.
        return shown.getConstantState().equals(activity.getResources().getDrawable(id, null).getConstantState());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and y is fixed at 50; each event
        // goes to the frame's dispatchTouchEvent.
        activity.findViewById(R.id.fl_video).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
