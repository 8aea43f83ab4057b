/*
 * Holds the listener type through which a PhotoView reports single taps.
 */
package com.welvavan.widget.photoView;

import android.view.View;

/** The touch handling of {@link PhotoView}. */
public class PhotoViewController {
    /** A single tap on the photo, at view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
