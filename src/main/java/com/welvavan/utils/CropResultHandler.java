/*
 * A two-step pipeline driven by onActivityResult. A camera answer starts the crop screen and
 * yields null; the crop screen's answer yields the saved path. Callers pass every result through
 * handle and act only on a non-null return.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.welvavan.AppHelper;
import com.welvavan.AppPaths;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.ui.picture.PictureCropActivity;

import java.io.File;
import java.util.List;

/**
 * The answers on the way to a cropped photo: the camera's photo goes on to the crop screen at the aspect
 * ratio, and the crop screen's answer gives the cropped file.
 */
public class CropResultHandler {
    public static final int REQUEST_CROP = 542;

    private CropResultHandler() {
    }

    /**
     * The cropped file's path once the crop screen answers, else null. The fragment (null for the activity's
     * own requests) is not needed here: the crop screen answers the activity.
     */
    public static String handle(int resultCode, int requestCode, Intent data, Activity activity, Fragment fragment,
            float aspectX, float aspectY) {
        // A cancelled or failed result of either step ends here with null.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The camera step also requires the photo file to exist; otherwise the result is ignored.
        if (requestCode == CameraLauncher.REQUEST_TAKE_PHOTO && FileUtils.exists(CameraLauncher.getPhotoPath())) {
            // The crop writes to a new temp file, and its answer comes back later under
            // REQUEST_CROP.
            AppHelper.startCrop(activity, REQUEST_CROP, Uri.fromFile(new File(CameraLauncher.getPhotoPath())),
                    Uri.fromFile(new File(AppPaths.createTempImagePath())), aspectX, aspectY);
        } else if (requestCode == REQUEST_CROP && data != null) {
            List<String> paths = data.getStringArrayListExtra(PictureCropActivity.EXTRA_SAVED_PATHS_KEY);
            // Only the first saved path is used; a missing or empty list gives null.
            return paths == null || paths.isEmpty() ? null : paths.get(0);
        }
        return null;
    }
}
