/*
 * Starts the system camera writing to a fresh temp file and remembers that path in a static field.
 * CropResultHandler reads the path when the answer comes back as request 541.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvavan.AppPaths;

import java.io.File;

/** The device's camera for one photo, written to a new file; its answer comes back as REQUEST_TAKE_PHOTO. */
public class CameraLauncher {
    public static final int REQUEST_TAKE_PHOTO = 541;
    /**
     * Only the latest request's path is kept; calling takePhoto again replaces it.
     */
    private static String photoPath;

    private CameraLauncher() {
    }

    public static void takePhoto(Activity activity) {
        photoPath = AppPaths.createTempImagePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full photo to that file rather than return a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** The file of the last photo asked for. */
    static String getPhotoPath() {
        return photoPath;
    }
}
