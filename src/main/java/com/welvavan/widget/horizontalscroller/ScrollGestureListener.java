/*
 * Turns vertical touch movement into scroll callbacks while leaving every event to the view, since
 * onTouch always returns false. Subclasses override only the callbacks they need.
 */
package com.welvavan.widget.horizontalscroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells of the vertical drags on a view, which it leaves to the view: each move past the touch slop is a
 * scroll, up (the finger moves up) or down, and lifting the finger after scrolling ends it.
 */
public abstract class ScrollGestureListener implements View.OnTouchListener {
    private final int touchSlop;
    /**
     * Y of the last reported step; it moves only when a step fires, so small moves add up.
     */
    private float lastY;
    private boolean scrolling;

    public ScrollGestureListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    public void onScroll() {
    }

    public void onScrollEnd() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // With a slop of 8, moves of 5 and then 5 more give 10, which fires once and
                // resets the reference point.
                if (Math.abs(dy) > touchSlop) {
                    lastY = event.getY();
                    scrolling = true;
                    onScroll();
                    // Screen Y grows downward, so a negative change means the finger went up.
                    if (dy < 0) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends a scroll the same way lifting the finger does.
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    onScrollEnd();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
