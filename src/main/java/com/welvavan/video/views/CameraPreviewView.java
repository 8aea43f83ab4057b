/*
 * A SurfaceView that displays a Camera's preview. setCamera rotates the image to match the sensor
 * and attaches the camera to the surface if the surface already exists; otherwise surfaceCreated
 * attaches it later, so camera and surface may arrive in either order.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvavan.logger.Logger;

import java.io.IOException;

/** Shows a camera's preview upright and keeps it running while the surface lives. */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder surface;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera, int cameraId) {
        this.camera = camera;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera's image is mirrored, so its rotation is reversed: a front sensor at 270
        // gets 90, one at 0 gets (360-0)%360 = 0, and a back sensor at 90 keeps 90.
        camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        if (surface != null) {
            surfaceCreated(surface);
        }
        // Started even when no surface exists yet; surfaceCreated adds the display when the
        // surface arrives.
        camera.startPreview();
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Logger.w("CameraPreviewView", "preview display not set", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the reference is dropped; the camera's preview is neither stopped nor detached
        // here.
        surface = null;
    }
}
