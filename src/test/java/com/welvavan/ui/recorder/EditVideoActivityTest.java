/*
 * Checks the video trimmer on generated MP4 files. It draws the timeline so frames load, drags its
 * two handles to pick a range, and checks the cut file and the extras returned. Other tests cover
 * the length limit in VideoRecorder.maxDuration, a missing file, pausing while playing and a file
 * that is not a video. openTrimmer and draw must run before the timeline has frames, and drag
 * turns fractions of the track into touch positions. maxDuration is a static value shared with
 * other tests, so it is reset after each test.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.VideoTimelineView;
import com.welvavan.video.views.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditVideoActivityTest extends AppTest {
    @After
    public void limits() {
        // Resetting the static limit to 60 s after every test stops a lowered limit from leaking
        // into later tests.
        VideoRecorder.maxDuration = 60000L;
    }

    @Test
    public void showsTheFramesAndCutsTheChosenRange() throws Exception {
        // A 12-second video at 320 by 180.
        File source = Media.video(new File(System.getProperty("java.io.tmpdir"), "edit-" + System.nanoTime() + ".mp4"), 12, 320, 180);
        EditVideoActivity activity = openTrimmer(source.getPath());
        VideoTimelineView timeline = (VideoTimelineView) activity.findViewById(R.id.slice_progress);
        assertTrue(timeline.getFrameCount() > 0);
        // Every frame slot on the timeline must be loaded before the handles are dragged.
        assertEquals(timeline.getFrameCount(), timeline.getLoadedFrameCount());
        assertEquals("0:12", text(activity, R.id.progress_right));
        assertEquals("已选12秒", text(activity, R.id.selected_length));

        // Moving the left handle to a quarter of the track starts the range at 12 × 0.25 = 3 s,
        // which leaves 9 s selected.
        drag(timeline, 0f, 0.25f);
        assertEquals("0:03", text(activity, R.id.progress_left));
        assertEquals("已选9秒", text(activity, R.id.selected_length));
        // Moving the right handle to the middle would end the range at 6 s and leave only 3 s
        // selected, so the end snaps to 3 + 5 = 8 s, the 5 s minimum.
        drag(timeline, 1f, 0.5f);
        assertEquals("the selection snaps to the 5 s minimum", "0:08", text(activity, R.id.progress_right));
        assertEquals("已选5秒", text(activity, R.id.selected_length));

        activity.findViewById(R.id.right_title).performClick();
        await("the cut is returned", activity::isFinishing);
        // The trimmer finishes with result code 519 and returns the cut as a new file, never as
        // the source path.
        assertEquals(519, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String cut = result.getStringExtra(EditVideoActivity.KEY_PATH);
        assertFalse(cut.equals(source.getPath()));
        // The length extra is the chosen 5 s exactly, as 5,000,000 in the units of Media.length,
        // while the file may come out slightly shorter, between 4.5 and 5.1 million.
        assertEquals(5000000L, result.getLongExtra(EditVideoActivity.KEY_LENGTH, 0));
        long length = Media.length(cut);
        assertTrue("cut length " + length, length > 4500000 && length <= 5100000);
        assertEquals(320, result.getIntExtra(EditVideoActivity.KEY_WIDTH, 0));
        assertEquals(180, result.getIntExtra(EditVideoActivity.KEY_HEIGHT, 0));
        // The size extra is the byte length of the cut file on disk.
        assertEquals(new File(cut).length(), result.getLongExtra(EditVideoActivity.KEY_SIZE, 0));
        assertNotNull(VideoImageCache.getBitmap(cut));
        // A thumbnail is cached under the cut's path, and the source file is kept.
        assertTrue(source.exists());
    }

    @Test
    public void aRangeOverTheLimitIsRefusedAndAMissingFileClosesTheScreen() throws Exception {
        // With the limit at 5 s, the 8 s video can be loaded, but the label shows both the limit
        // and the current length.
        VideoRecorder.maxDuration = 5000L;
        File source = Media.video(new File(System.getProperty("java.io.tmpdir"), "long-" + System.nanoTime() + ".mp4"), 8, 160, 90);
        EditVideoActivity activity = openTrimmer(source.getPath());
        assertEquals("最长5秒，当前8秒", text(activity, R.id.selected_length));
        // Confirming a range over the limit shows a toast and leaves the screen open.
        activity.findViewById(R.id.right_title).performClick();
        assertEquals("视频时间超过限制", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        EditVideoActivity missing = open(EditVideoActivity.class, new Intent()
                .putExtra(EditVideoActivity.EXTRA_VIDEO_PATH, source.getPath() + ".gone"));
        assertEquals("该视频文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void leavingWhilePlayingBringsThePlayButtonBackAndAFileThatIsNoVideoEndsTheParsing() throws Exception {
        Media.playRealLengths();
        File source = Media.video(new File(System.getProperty("java.io.tmpdir"), "leave-" + System.nanoTime() + ".mp4"), 6, 160, 90);
        // An ActivityController is used so the test can step through pause, stop, start and resume
        // itself.
        ActivityController<EditVideoActivity> screen = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra(EditVideoActivity.EXTRA_VIDEO_PATH, source.getPath())).setup();
        EditVideoActivity activity = screen.get();
        draw(activity);
        await("the length is read", () -> "0:06".equals(text(activity, R.id.progress_right)));
        View play = activity.findViewById(R.id.play_btn);
        VideoView player = (VideoView) activity.findViewById(R.id.video_view);
        play.performClick();
        await("it plays", player::isPlaying);
        // Pausing and stopping during playback brings back the play button and the thumbnail.
        screen.pause().stop();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thumbnail).getVisibility());
        screen.start().resume();
        play.performClick();
        await("it plays again", player::isPlaying);
        // The first screen is destroyed before the second one opens.
        screen.pause().stop().destroy();

        File broken = new File(System.getProperty("java.io.tmpdir"), "broken-" + System.nanoTime() + ".mp4");
        // A file holding only text bytes, so reading it as a video fails.
        Files.write(broken.toPath(), "no video".getBytes());
        draw(open(EditVideoActivity.class, new Intent().putExtra(EditVideoActivity.EXTRA_VIDEO_PATH, broken.getPath())));
        await("the error shows", () -> "视频解析出错，可能不支持当前视频".equals(ShadowToast.getTextOfLatestToast()));
        // After the parse error, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the trimmer as the chooser does, draws it once so the timeline counts its frames, and waits for them. */
    private EditVideoActivity openTrimmer(String path) {
        // EXTRA_FROM_RECORDER is false, as when a video comes from the chooser rather than from
        // the recorder.
        EditVideoActivity activity = open(EditVideoActivity.class, new Intent()
                .putExtra(EditVideoActivity.EXTRA_VIDEO_PATH, path)
                .putExtra(EditVideoActivity.EXTRA_FROM_RECORDER, false));
        final VideoTimelineView timeline = draw(activity);
        // Both counts are polled, because loading goes on after the first draw has set the frame
        // count.
        await("the frames are on the timeline",
                () -> timeline.getFrameCount() > 0 && timeline.getLoadedFrameCount() == timeline.getFrameCount());
        return activity;
    }

    /** Draws the timeline once, so that it counts its frames and the trimmer reads the video. */
    private static VideoTimelineView draw(EditVideoActivity activity) {
        VideoTimelineView timeline = (VideoTimelineView) activity.findViewById(R.id.slice_progress);
        // Drawing onto a bitmap the size of the timeline gives it a real canvas under native
        // graphics, which is what starts the frame count and the reading of the video.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        return timeline;
    }

    private static void drag(VideoTimelineView timeline, float from, float progress) {
        // The track sits 16 dp in from each side, so a fraction f lands at x = inset + width × f;
        // 0 is the left end of the track and 1 the right end.
        int inset = ScreenUtils.dipToPx(timeline.getContext(), 16);
        int width = timeline.getMeasuredWidth() - 2 * inset;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and y = 10, so only the x position counts for the
        // drag.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, inset + width * from, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, inset + width * progress, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, inset + width * progress, 10, 0));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
