/*
 * Adds to ViewPager only a public currentPhotoView field. This class neither sets nor reads it, so
 * its value is whatever other code assigns.
 */
package com.welvavan.widget.picviewer.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.welvavan.widget.photoView.PhotoView;

/** A pager of photos; the adapter keeps the photo on show here, so a page left behind is zoomed back. */
public class PreviewViewPager extends ViewPager {
    public PhotoView currentPhotoView;

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
