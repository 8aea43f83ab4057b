/*
 * Static helpers over the legacy android.hardware.Camera API. The id lookups scan camera ids 0 to
 * count-1 through facing(), which reads each camera's CameraInfo. open and setFlash catch the
 * platform's RuntimeExceptions and turn them into a null camera or a logged warning.
 */
package com.welvavan.video.camera;

import android.hardware.Camera;

import com.welvavan.logger.Logger;

/** The device's cameras: which is which, opening one, and its torch. */
public class CameraHelper {
    private static final String TAG = "CameraHelper";

    private CameraHelper() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getBackCameraId() {
        return find(Camera.CameraInfo.CAMERA_FACING_BACK, 0);
    }

    public static int getFrontCameraId() {
        // With no front camera this returns the back camera's id, and with neither camera it
        // returns 0, so callers always get an id to open, even on one-camera devices.
        return find(Camera.CameraInfo.CAMERA_FACING_FRONT, getBackCameraId());
    }

    public static boolean isBackCamera(int cameraId) {
        return facing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** The camera, or null when it cannot be opened (missing, or held by another app). */
    public static Camera open(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.w(TAG, "open camera %d failed", cameraId, e);
            return null;
        }
    }

    /** Turns the torch on or off; a camera without one (or none) is left as it is. */
    public static void setFlash(Camera camera, boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // TORCH keeps the light on continuously, and OFF turns it off; a camera that rejects
            // either mode only logs the warning below.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Logger.w(TAG, "no torch on this camera", e);
        }
    }

    /**
     * Returns the first id whose facing matches, or the fallback; the camera count is read again
     * on every loop step.
     */
    private static int find(int facing, int fallback) {
        for (int id = 0; id < getCameraCount(); id++) {
            if (facing(id) == facing) {
                return id;
            }
        }
        return fallback;
    }

    /**
     * Gives -1 when the id is out of range or its info can't be read; -1 matches neither facing
     * constant, so isBackCamera is false and find skips that id.
     */
    private static int facing(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            return -1;
        }
        return info.facing;
    }
}
