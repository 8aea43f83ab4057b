/*
 * Checks the hold-to-record screen, using cameras and storage set up by Robolectric shadows and
 * preview frames fed in by hand. A hold long enough and released in place sends the clip to the
 * trimmer, and the trimmer's answer comes back out as code 521. A short hold or a release after
 * dragging upward leaves no clip, and reaching maxDuration ends the recording on its own. film
 * advances the main looper clock along with the frames, so recorded length follows simulated time.
 * The flash and switch buttons change the open camera.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.utils.FileUtils;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.CameraPreviewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordVideoActivityTest extends AppTest {
    private RecordVideoActivity activity;

    @Before
    public void cameras() {
        // A back camera with id 0 and orientation 90, and a front camera with id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The cameras and mounted storage are set up before the screen opens, so it starts with
        // both in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = open(RecordVideoActivity.class, new Intent());
    }

    @After
    public void limits() {
        // Resetting the static limit to 60 s after every test stops a lowered limit from leaking
        // into later tests.
        VideoRecorder.maxDuration = 60000L;
    }

    @Test
    public void holdingRecordsAClipThatGoesToTheTrimmerAndComesBackAs521() throws Exception {
        press(MotionEvent.ACTION_DOWN, 10);
        film(6000);
        // After 6 s of holding, the tip asks the user to release to finish the recording.
        assertEquals(activity.getString(R.string.move_up_complete_recording), text(R.id.action_tips));
        press(MotionEvent.ACTION_UP, 10);

        ShadowActivity.IntentForResult trimmer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditVideoActivity.class.getName(), trimmer.intent.getComponent().getClassName());
        // The trimmer is started with request code 518 and told that the clip comes from the
        // recorder.
        assertEquals(518, trimmer.requestCode);
        assertTrue(trimmer.intent.getBooleanExtra(EditVideoActivity.EXTRA_FROM_RECORDER, false));
        String clip = trimmer.intent.getStringExtra(EditVideoActivity.EXTRA_VIDEO_PATH);
        long length = Media.length(clip);
        // A 6 s hold gives a clip between 5.5 and 6.5 million in the units of Media.length.
        assertTrue("length " + length, length > 5500000 && length < 6500000);

        Intent cut = new Intent().putExtra("path", clip);
        // The trimmer answers with code 519 and a path, and the recorder finishes at once with 521
        // and that same path.
        shadowOf(activity).receiveResult(trimmer.intent, 519, cut);
        assertTrue(activity.isFinishing());
        assertEquals(521, shadowOf(activity).getResultCode());
        assertEquals(clip, shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aShortHoldAndACancelKeepNoClipAndTheNextHoldAtTheLimitStillGoesOn() throws Exception {
        press(MotionEvent.ACTION_DOWN, 10);
        film(2000);
        // After 2 s the tip still says that releasing cancels, and releasing then keeps no clip.
        assertEquals(activity.getString(R.string.move_out_cancel_recording), text(R.id.action_tips));
        press(MotionEvent.ACTION_UP, 10);
        assertNoClip();

        press(MotionEvent.ACTION_DOWN, 10);
        film(6000);
        // Dragging to y = -500, above the button, switches the tip to cancel, and releasing there
        // discards the 6 s clip.
        press(MotionEvent.ACTION_MOVE, -500);
        assertEquals(activity.getString(R.string.move_up_cancel_recording), text(R.id.action_tips));
        press(MotionEvent.ACTION_UP, -500);
        assertNoClip();

        // With the limit at 6 s, 6.5 s of frames reach it while the finger is still down.
        VideoRecorder.maxDuration = 6000L;
        press(MotionEvent.ACTION_DOWN, 10);
        film(6500);
        // Reaching the limit ends the touch on its own without an ACTION_UP, and the clip still
        // goes to the trimmer.
        assertFalse(((com.welvavan.widget.VideoRecorderButton) activity.findViewById(R.id.video_touch_btn)).isTouching());
        assertEquals(518, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void flashAndSwitchChangeTheCamera() {
        activity.findViewById(R.id.flash_btn).performClick();
        // The flash button turns on torch mode on the camera that is open.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        activity.findViewById(R.id.switch_btn).performClick();
        // Switching opens the front camera with id 1 and hides the flash button; switching again
        // returns to camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, activity.findViewById(R.id.flash_btn).getVisibility());
        activity.findViewById(R.id.switch_btn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    private void assertNoClip() {
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Besides no trimmer request, the video directory must be empty, so a discarded clip
        // leaves no file behind.
        assertEquals(0, new File(FileUtils.VIDEO_DIR).list().length);
    }

    private Camera camera() {
        return ((CameraPreviewView) activity.findViewById(R.id.camera_preview)).getCamera();
    }

    /** The camera gives a preview frame every 40 ms of the main looper's clock. */
    private void film(long millis) {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is width × height × 3 / 2 bytes, the size of one preview frame in the
        // camera's default format; a 640 by 480 preview would give 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // One frame is sent per 40 ms, so 6000 ms gives 150 frames and 2000 ms gives 50.
        for (long t = 0; t < millis; t += 40) {
            // One byte is bumped on each pass, so no two frames sent in a row are identical.
            frame[(int) (t % frame.length)]++;
            shadowOf(camera).invokePreviewCallback(frame);
            // Idling the main looper by 40 ms per frame moves the clock that the recorder's timing
            // reads.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    private void press(int action, float y) {
        View button = activity.findViewById(R.id.video_touch_btn);
        long now = SystemClock.uptimeMillis();
        // y is measured from the button's top, so negative values lie above it; x stays at 10.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
