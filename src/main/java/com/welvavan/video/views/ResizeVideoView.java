/*
 * Measures the player as wide as allowed and caps its height at the video's aspect ratio; for
 * example, a 1080 px width with a 1920x1080 video gives 1080*1080/1920 = 607 px, using integer
 * division.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.video.views.scalable.ScalableVideoView;

/** The video player for devices without the scaling view: it measures itself to the video's shape. */
public class ResizeVideoView extends ScalableVideoView {
    public ResizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getVideoWidth(), widthMeasureSpec);
        int height = getDefaultSize(getVideoHeight(), heightMeasureSpec);
        // Until the video size is known, both sizes are 0 and the default measurements are used
        // unchanged.
        if (getVideoWidth() > 0 && getVideoHeight() > 0) {
            height = Math.min(height, width * getVideoHeight() / getVideoWidth());
        }
        setMeasuredDimension(width, height);
    }
}
