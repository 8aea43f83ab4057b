/*
 * Drives a press-and-hold video capture screen. It opens a camera, builds a VideoRecorder from
 * stored output settings, and starts or stops recording as the record button reports touches.
 * Recorder progress callbacks update the elapsed-time label, the progress bar and the hint text,
 * and these switch to green once more than 5000 ms have passed. Stopping keeps a clip only if it
 * lasted at least 5000 ms and was not cancelled, then opens a preview; otherwise the file is
 * deleted. The camera and recorder are released together in releaseRecorder and rebuilt by
 * openCamera on resume, camera switch, flash toggle or return from another screen.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.FileUtils;
import com.welvavan.video.camera.CameraHelper;
import com.welvavan.video.recorder.RecordCallback;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.CameraPreviewView;
import com.welvavan.widget.VideoRecorderButton;

import java.lang.ref.WeakReference;

public class RecordVideoActivity extends FragmentActivity {
    private static final String TAG = "RecordVideoActivity";

    /**
     * Bundle key under which onSaveInstanceState stores cameraId and onCreate reads it back after
     * the activity is recreated.
     */
    private static final String CAMERA_ID_KEY = "CAMERA_ID";

    private TitleBar titleBar;

    private ProgressBar progressBar;
    private TextView actionTips;
    private TextView pastTimeText;

    private VideoRecorderButton recordButton;
    private VideoRecorder recorder;
    private Camera camera;
    /**
     * Elapsed recording time in milliseconds. onProgress writes it, and onRecordStart and
     * onMaxDurationReached reset it to 0. onMoveDown compares it with 5000 to choose the hint.
     */
    private long pastTime;

    /**
     * Defaults that match the 320-180 fallback in openCamera, which overwrites both fields from
     * preferences.
     */
    private int previewWidth = 320;
    private int previewHeight = 180;
    /**
     * Computed once at construction from the defaults, giving 320/180 ≈ 1.78; openCamera does not
     * recompute it.
     */
    private float previewRatio = 1.0f * previewWidth / previewHeight;
    /**
     * Cleared in onTouchStart and set from !shouldSend in onTouchEnd. stopRecording and
     * StopRecordCallbackRunnable read it to decide whether the output file is deleted.
     */
    private boolean cancelRecording = false;

    private LoadingDialog loadingDialog;
    private boolean flashOn = false;
    /**
     * Id of the camera currently opened. Flash toggling, onResume and onActivityResult reopen this
     * same id, and it is what gets saved in the state bundle.
     */
    private int cameraId;

    private ImageView localVideoButton;
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private View limitedProgress;

    /**
     * Receives recorder events on the activity. colorPending makes the red-to-green switch of the
     * progress drawable and time color happen once per recording. onRecordStart and
     * onMaxDurationReached re-arm it.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        private boolean colorPending = true;

        @Override
        public void onProgress(long startTime, long pastTime) {
            Logger.d(TAG, "start time %d, past time %d", startTime, pastTime);
            RecordVideoActivity.this.pastTime = pastTime;
            RecordVideoActivity.this.pastTimeText.setVisibility(View.VISIBLE);
            // Shows whole seconds through integer division, so 7400 ms is displayed as 7.
            RecordVideoActivity.this.pastTimeText.setText(String.format("录制时长：%d秒", pastTime / 1000));
            if (colorPending) {
                // 5000 ms is the same minimum length stopRecording requires to keep a clip, so the
                // green color appears once the take is long enough to be kept.
                if (pastTime > 5000) {
                    colorPending = false;
                    RecordVideoActivity.this.progressBar.setProgressDrawable(getResources().getDrawable(
                            AppResources.DrawableRes.bg_video_recroder_progressbar));
                    RecordVideoActivity.this.pastTimeText.setTextColor(getResources().getColor(
                            AppResources.ColorRes.green2));
                }
            }

            // Max and progress are both in milliseconds. If maxDuration were 10000, then 2500 ms
            // would fill a quarter of the bar.
            RecordVideoActivity.this.progressBar.setMax((int) VideoRecorder.maxDuration);
            RecordVideoActivity.this.progressBar.setProgress((int) pastTime);
            // Hints are refreshed only while the finger is still on the button. Past 5000 ms, the
            // hint says that moving up completes the recording; before that, it says moving out
            // cancels.
            if (RecordVideoActivity.this.recordButton.isTouching()) {
                if (RecordVideoActivity.this.pastTime > 5000) {
                    RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.translucent_black_2);
                    RecordVideoActivity.this.actionTips.setTextColor(getResources().getColor(
                            AppResources.ColorRes.green2));
                    RecordVideoActivity.this.actionTips.setText(getText(AppResources.StringRes.move_up_complete_recording));
                } else {
                    RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.translucent_black_2);
                    RecordVideoActivity.this.actionTips.setTextColor(getResources().getColor(
                            AppResources.ColorRes.white));
                    RecordVideoActivity.this.actionTips.setText(getText(AppResources.StringRes.move_out_cancel_recording));
                }
            }
        }

        @Override
        public void onRecordStart() {
            // Resets per-take state before the first progress tick. The time label stays hidden
            // until onProgress makes it visible again.
            RecordVideoActivity.this.pastTime = 0;
            RecordVideoActivity.this.pastTimeText.setTextColor(getResources().getColor(AppResources.ColorRes.red2));
            colorPending = true;
            RecordVideoActivity.this.progressBar.setProgressDrawable(getResources().getDrawable(
                    AppResources.DrawableRes.bg_video_recroder_progressbar_red));
            RecordVideoActivity.this.pastTimeText.setVisibility(View.GONE);
            RecordVideoActivity.this.pastTimeText.setText("0秒");
            RecordVideoActivity.this.progressBar.setMax((int) VideoRecorder.maxDuration);
            RecordVideoActivity.this.progressBar.setProgress(0);
        }

        @Override
        public void onMaxDurationReached() {
            RecordVideoActivity.this.pastTime = 0;
            colorPending = true;
            // Resets the button, then runs the same stop path as a finger release. The clip is
            // kept or deleted by stopRecording's rules, using the current cancelRecording value.
            RecordVideoActivity.this.recordButton.reset();
            RecordVideoActivity.this.stopRecording();
        }
    };

    /**
     * Maps button gestures to recording. Touch start begins recording and touch end stops it; the
     * two move callbacks only change the hint text.
     */
    private VideoRecorderButton.OnRecordListener recordButtonListener = new VideoRecorderButton.OnRecordListener() {
        @Override
        public void onTouchStart() {// when start
            // Cleared at every touch start so that a cancel from an earlier take does not carry
            // over into this one.
            RecordVideoActivity.this.cancelRecording = false;
            Analytics.getInstance().logEvent("start-record");

            RecordVideoActivity.this.actionTips.setVisibility(View.VISIBLE);
            RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.translucent_black_2);
            RecordVideoActivity.this.actionTips.setTextColor(getResources().getColor(AppResources.ColorRes.white));
            RecordVideoActivity.this.actionTips.setText(getText(AppResources.StringRes.move_out_cancel_recording));
            RecordVideoActivity.this.startRecording();
        }

        @Override
        public void onTouchEnd(boolean shouldSend) {// when stop
            RecordVideoActivity.this.actionTips.setVisibility(View.GONE);
            // A shouldSend of false marks the take as cancelled before stopRecording reads the
            // flag.
            RecordVideoActivity.this.cancelRecording = !shouldSend;
            stopRecording();
        }

        @Override
        public void onMoveUp() { // move up
            RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.bg_recorder_tips_cancel);
            RecordVideoActivity.this.actionTips.setTextColor(getResources().getColor(AppResources.ColorRes.white));
            RecordVideoActivity.this.actionTips.setText(getText(AppResources.StringRes.move_up_cancel_recording));
        }

        @Override
        public void onMoveDown() {// move down
            // Mirrors onProgress. Moving back down restores the complete hint past 5000 ms and the
            // cancel hint before that.
            if (RecordVideoActivity.this.pastTime > 5000) {
                RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.translucent_black_2);
                RecordVideoActivity.this.actionTips.setTextColor(getResources()
                        .getColor(AppResources.ColorRes.green2));
                RecordVideoActivity.this.actionTips.setText(getText(AppResources.StringRes.move_up_complete_recording));
            } else {
                RecordVideoActivity.this.actionTips.setBackgroundResource(AppResources.ColorRes.translucent_black_2);
                RecordVideoActivity.this.actionTips.setTextColor(getResources().getColor(AppResources.ColorRes.white));
                RecordVideoActivity.this.actionTips
                        .setText(getText(AppResources.StringRes.move_out_cancel_recording));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_new_recorder);

        loadingDialog = new LoadingDialog(this, true, false);

        // Must run before openCamera, because openCamera sets flashButton's visibility and
        // flashButton is only assigned inside initTitleBar.
        initTitleBar();

        recordButton = (VideoRecorderButton) findViewById(AppResources.IdRes.video_touch_btn);
        recordButton.setOnRecordListener(this.recordButtonListener);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.video_progress);
        actionTips = (TextView) findViewById(AppResources.IdRes.action_tips);
        actionTips.setVisibility(View.GONE);

        localVideoButton = (ImageView) findViewById(AppResources.IdRes.local_video);
        pastTimeText = (TextView) findViewById(AppResources.IdRes.past_time);
        limitedProgress = findViewById(AppResources.IdRes.limited_progress);

        // Local variable that shadows the field; openCamera stores the chosen value into the
        // field.
        int cameraId;
        // A fresh start uses the back camera, while a recreated activity restores the id saved by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            cameraId = CameraHelper.getBackCameraId();
        } else {
            cameraId = savedInstanceState.getInt(CAMERA_ID_KEY);
        }

        boolean initialized = openCamera(cameraId);
        // On failure, openCamera has already shown a toast and called finish, so the layout
        // adjustments below are skipped.
        if (!initialized) {
            Logger.e(TAG, "init recorder error");
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams lp = limitedProgress.getLayoutParams();
        // Places the limit marker at the 5000 ms point of the bar. On a 1080 px wide screen with a
        // maxDuration of 10000, the left margin would be 540 px.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) (screenWidth * 5000 / VideoRecorder.maxDuration);
        }

        // Offsets the local video button by an eighth of the screen width, which is 135 px on a
        // 1080 px screen.
        lp = localVideoButton.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = screenWidth / 8;
        }

        localVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("local-video");

                AppHelper.openLocalVideo(RecordVideoActivity.this);
            }
        });
    }

    /**
     * Releases any existing recorder and camera without deleting the file, then opens the given
     * camera. It builds a fresh VideoRecorder configured from preferences and wires up the
     * callback and the preview view. If the camera cannot be opened, it finishes the activity and
     * returns false. Camera switching, flash toggling and resuming all pass through here, so
     * preference changes take effect on the next call.
     */
    private boolean openCamera(int cameraId) {
        releaseRecorder(false);
        this.cameraId = cameraId;
        // The flash button is shown only when the chosen id is the back camera.
        flashButton.setVisibility(CameraHelper.isBackCamera(this.cameraId) ? View.VISIBLE : View.GONE);
        camera = CameraHelper.open(this.cameraId);
        CameraHelper.setFlash(camera, flashOn);
        if (camera == null) {
            Logger.e(TAG, "can not open camera so finish");
            Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        recorder = new VideoRecorder(this, FileUtils.VIDEO_DIR);
        // The output_size preference is stored as width-height, so "640-360" gives a width of 640
        // and a height of 360. A missing or empty value falls back to 320-180. A value without a
        // dash makes the index 1 lookup throw, and non-numeric parts make parseInt throw.
        String stringOutputSize = PreferenceHelper.getInstance().getString("output_size", null);
        if (CollectionUtils.isEmpty(stringOutputSize)) {
            stringOutputSize = String.format("%d-%d", 320, 180);
        }

        previewWidth = Integer.parseInt(stringOutputSize.split("-")[0]);
        previewHeight = Integer.parseInt(stringOutputSize.split("-")[1]);
        recorder.setVideoSize(previewWidth, previewHeight);
        // Preference defaults are 30 frames per second, quality 2 and a bit rate of 10000000.
        recorder.setFrameRate(PreferenceHelper.getInstance().getInt("frame_rate", 30));
        recorder.setQuality(PreferenceHelper.getInstance().getInt("global_quality", 2));
        recorder.setBitRate(PreferenceHelper.getInstance().getInt("bit_rate", 10000000));
        recorder.setRecordCallback(recordCallback);

        CameraPreviewView preview = (CameraPreviewView) findViewById(AppResources.IdRes.camera_preview);
        preview.setCamera(camera, this.cameraId);
        recorder.setPreviewView(preview);

        // init is called last, after the size, rates, callback and preview view have all been set
        // on the recorder.
        recorder.init();
        return true;
    }

    /**
     * Sets up the title bar: a back area that closes the screen, a debug-only parameter button, a
     * camera switch shown only with multiple cameras, and a flash toggle.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(AppResources.IdRes.title_bar);
        titleBar.setLeftLayout(AppResources.LayoutRes.layout_title_left_icon_and_text);
        titleBar.setRightLayout(AppResources.LayoutRes.layout_video_record_title_right);
        titleBar.setBackgroundResource(AppResources.ColorRes.black);

        TextView headerTitle = (TextView) titleBar.findViewById(AppResources.IdRes.header_title);
        headerTitle.setVisibility(View.GONE);

        // The click listener goes on the back icon's parent, so the whole left area of the title
        // bar finishes the activity.
        ImageView back = (ImageView) titleBar.findViewById(AppResources.IdRes.sys_header_back);
        back.setImageResource(AppResources.DrawableRes.icon_back_x);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The parameter screen is reachable only in debug mode. Its result returns with request
        // code 100, which takes the reopen branch of onActivityResult, so new preferences are
        // applied.
        titleBar.findViewById(AppResources.IdRes.param_btn).setVisibility(
                AppFramework.getInstance().isDebug() ? View.VISIBLE : View.GONE);
        titleBar.findViewById(AppResources.IdRes.param_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordVideoActivity.this, RecorderParamActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        switchCameraButton = (ImageView) titleBar.findViewById(AppResources.IdRes.switch_btn);
        // This visibility is immediately replaced by the camera-count check on the next line.
        switchCameraButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(CameraHelper.getCameraCount() > 1 ? View.VISIBLE : View.GONE);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the front and back ids; openCamera handles releasing the current
                // camera.
                if (CameraHelper.isBackCamera(cameraId)) {
                    RecordVideoActivity.this.openCamera(CameraHelper.getFrontCameraId());
                } else {
                    RecordVideoActivity.this.openCamera(CameraHelper.getBackCameraId());
                }
            }
        });

        flashButton = (ImageView) titleBar.findViewById(AppResources.IdRes.flash_btn);
        flashButton.setVisibility(View.VISIBLE);
        updateFlashIcon();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash state takes effect by reopening the current camera, because openCamera
                // passes flashOn to CameraHelper.setFlash.
                flashOn = !flashOn;
                updateFlashIcon();
                RecordVideoActivity.this.openCamera(RecordVideoActivity.this.cameraId);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CAMERA_ID_KEY, cameraId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request and result code pairs count as a finished video. In those cases the data is
        // forwarded to the caller with result 521 and this screen closes. Any other return,
        // including one from the parameter screen, reopens the camera.
        if ((requestCode == 518 && resultCode == 519)
                || (requestCode == 264 && resultCode == 265)) {
            setResult(521, data);
            finish();
            Logger.d(TAG, "record video path " + data.getStringExtra("path"));
        } else {
            openCamera(this.cameraId);
        }
    }

    private void updateFlashIcon() {
        flashButton.setImageResource(flashOn ? AppResources.DrawableRes.flash_on : AppResources.DrawableRes.flash_off);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is null after onPause has released it, so resuming reopens the last camera
        // id.
        if (camera == null) {
            openCamera(cameraId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the activity is paused mid-recording, the partial file is deleted. A recorder that is
        // not recording leaves its file in place.
        releaseRecorder(recorder.isRecording());
    }

    /**
     * Stops the recorder, deletes its output path when delete is true and the path is non-empty,
     * then releases the camera. The recorder reference is kept, so getVideoPath can still be read
     * afterwards.
     */
    private void releaseRecorder(boolean delete) {
        if (recorder != null) {
            recorder.stopRecording();
            if (delete && !CollectionUtils.isEmpty(recorder.getVideoPath())) {
                FileUtils.deleteFile(recorder.getVideoPath());
            }
        }
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears the preview callback before stopping and releasing the camera. Nulling the
            // field lets onResume detect that the camera must be reopened, and makes a second call
            // do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        // A second touch start during an active take only shows a toast and does not restart the
        // recorder.
        if (recorder.isRecording()) {
            Toast.makeText(this, "正在录制中…", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.d(TAG, "start recording....");
        // Recording is attempted only when storage is available. A failed start shows its own
        // toast, and missing storage shows the toast from checkStorage instead.
        if (checkStorage() && !recorder.startRecording()) {
            Toast.makeText(this, "录制失败…", Toast.LENGTH_SHORT).show();
        }
        Logger.d(TAG, "start recording end....");
    }

    private boolean checkStorage() {
        boolean status = FileUtils.isSdCardAvailable();
        if (!status) {
            Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    private void stopRecording() {
        Logger.d(TAG, "stop recording....");
        recorder.stopRecording();
        String videoPath = recorder.getVideoPath();
        // A null path means no output file exists, so there is nothing to keep or delete.
        if (videoPath != null) {
            long stopTime = recorder.getStopTime();
            long startTime = recorder.getStartTime();
            Logger.d(TAG, "stoptime %d starttime %d interval %d",
                    stopTime, startTime, stopTime - startTime);
            // Clips shorter than 5000 ms are deleted whatever the cancel flag says. A 3200 ms take
            // is deleted and logged as too short, while a 6000 ms take moves on to the cancel
            // check.
            if (stopTime - startTime < 5000) {
                FileUtils.deleteFile(videoPath);
                Analytics.getInstance().logEvent("record-too-short");
                return;
            }

            if (cancelRecording) {
                FileUtils.deleteFile(videoPath);
                Analytics.getInstance().logEvent("cancel-record");
            } else {
                Analytics.getInstance().logEvent("stop-record");

                // The kept clip is handed to the preview screen, and its outcome comes back
                // through onActivityResult.
                AppHelper.openVideoPreview(this, videoPath, true);
                Logger.d(TAG, "stop recording end %s cancel %b....", videoPath, cancelRecording);
            }
        }
    }

    /**
     * Reports the recorder's own state, so it fails if called before openCamera has created a
     * recorder.
     */
    private boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * Holds the activity only weakly, so a queued instance does not keep a destroyed activity
     * alive. When run, it deletes the output file if the take was cancelled and otherwise shows
     * the path. It does nothing if the activity is gone or the path is empty.
     */
    public static class StopRecordCallbackRunnable implements Runnable {
        private WeakReference<RecordVideoActivity> activityRef;

        public StopRecordCallbackRunnable(RecordVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RecordVideoActivity activity = activityRef.get();
            if (activity != null) {
                String filePath = activity.recorder.getVideoPath();
                if (!TextUtils.isEmpty(filePath)) {
                    if (activity.cancelRecording) {
                        FileUtils.deleteFile(filePath);
                    } else {
                        Toast.makeText(activity, "Video file path: " + filePath, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Holds the activity only weakly. When run, it deletes any file left by a failed start and
     * shows a short failure toast, doing nothing if the activity is gone or the path is empty.
     */
    public static class StartRecordFailCallbackRunnable implements Runnable {
        private WeakReference<RecordVideoActivity> activityRef;

        public StartRecordFailCallbackRunnable(RecordVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RecordVideoActivity activity = activityRef.get();
            if (activity != null) {
                String filePath = activity.recorder.getVideoPath();
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtils.deleteFile(filePath);
                    Toast.makeText(activity, "Start record failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
