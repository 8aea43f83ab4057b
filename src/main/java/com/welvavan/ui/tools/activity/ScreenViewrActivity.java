/*
 * Starts PhotoViewerActivity's viewer under this subclass, with a list of screenshot paths and the
 * index to open at.
 */
package com.welvavan.ui.tools.activity;

import android.app.Activity;
import android.content.Intent;

import com.welvavan.ui.picture.PhotoViewerActivity;

import java.util.ArrayList;
import java.util.List;

/** The saved screenshots at full screen, paged and zoomable in the photo viewer, from the tapped one on. */
public class ScreenViewrActivity extends PhotoViewerActivity {
    public static void start(Activity activity, List<String> paths, int position) {
        Intent intent = new Intent(activity, ScreenViewrActivity.class);
        // The paths are copied into a new ArrayList because putStringArrayListExtra takes that
        // type, so callers may pass any List.
        intent.putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(paths));
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }
}
