/*
 * Wraps PipelineView so that the first touch-down of each gesture is sent to one of two callbacks,
 * chosen by which half of the view it lands in. The view's own touch handling still runs
 * afterwards, whatever the callback does.
 */
package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvavan.framework.base.image.PipelineView;

/**
 * The home screen's centre button image. With a touch callback set, a touch going down on the top half
 * asks for the top image and one on the bottom half for the bottom image; the touch then goes on as usual.
 */
public class HlxTouchImagView extends PipelineView {
    public interface TouchCallback {
        void onLoadTopImage();

        void onLoadBottomImage();
    }

    /**
     * Null until set, and then the touch handling skips the callbacks.
     */
    private TouchCallback touchCallback;

    public HlxTouchImagView(Context context) {
        super(context);
    }

    public HlxTouchImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null stops the callbacks. */
    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the moves and the release of the same gesture never fire
        // a callback again.
        if (touchCallback != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The split is at half the view's height, in the view's own coordinates. On a view 300
            // pixels high, y 149.9 loads the top image and y 150 loads the bottom one.
            if (event.getY() < getHeight() / 2f) {
                touchCallback.onLoadTopImage();
            } else {
                touchCallback.onLoadBottomImage();
            }
        }
        // The callback is only a side effect. The event still goes to PipelineView, and
        // PipelineView's result is returned.
        return super.onTouchEvent(event);
    }
}
