/*
 * Starts the app's photo picker for a photo wall. The request code and the photo limit both come
 * from PhotoWall2, so the picker and the wall agree on them.
 */
package com.welvavan.utils;

import android.app.Activity;

import com.welvavan.AppHelper;
import com.welvavan.widget.photowall.PhotoWall2;

/** Opens the photo picker for a screen's photo wall; the choice comes back to the wall's handleActivityResult. */
public class PhotoSelectHelper {
    private PhotoSelectHelper() {
    }

    public static void startSelect(Activity activity) {
        AppHelper.openPhotoPicker(activity, PhotoWall2.REQUEST_PICK, PhotoWall2.MAX_PHOTOS, null, 1);
    }
}
