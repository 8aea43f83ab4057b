/*
 * Turns one touch gesture into record start, cancel-arm, cancel-disarm and end events for a
 * listener. Two flags track the gesture: touching says a press is live, and movedOut says the
 * finger is currently outside the bounds. reset clears both, so a gesture can be abandoned midway
 * and its later moves and release do nothing.
 */
package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hold to record: a press starts, a release ends. Moving the finger out of the button (or above it)
 * arms cancel, moving back disarms it; a release while armed ends without keeping the clip.
 */
public class VideoRecorderButton extends TextView {
    public interface OnRecordListener {
        void onTouchStart();

        void onTouchEnd(boolean shouldSend);

        void onMoveUp();

        void onMoveDown();
    }

    private OnRecordListener listener;
    /**
     * True from ACTION_DOWN until the release, a cancel or reset. Moves and releases are ignored
     * while it is false.
     */
    private boolean touching;
    /**
     * Whether the last move was outside the view. It is used to fire onMoveUp and onMoveDown only
     * when the finger crosses the edge.
     */
    private boolean movedOut;

    public VideoRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public boolean isTouching() {
        return touching;
    }

    /** Forgets the press in progress: its release no longer ends anything. */
    public void reset() {
        touching = false;
        movedOut = false;
        setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Cleared on every press so that a previous gesture's state does not carry over.
                movedOut = false;
                setPressed(true);
                // The listener must be set before the first touch, because it is called without a
                // null check.
                listener.onTouchStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    break;
                }
                // Uses the view's own coordinates. On a button 200 by 80, x 200 is still inside
                // (the test is strictly greater than), x 200.5 is out, and y -1 is out.
                boolean out = event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight();
                // Only transitions fire. Staying outside for many moves produces a single
                // onMoveUp.
                if (out && !movedOut) {
                    movedOut = true;
                    listener.onMoveUp();
                } else if (!out && movedOut) {
                    movedOut = false;
                    listener.onMoveDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    // ACTION_CANCEL never sends, even with the finger inside. ACTION_UP sends only
                    // when the cancel is not armed.
                    boolean send = !movedOut && event.getActionMasked() == MotionEvent.ACTION_UP;
                    // Reset runs before the callback, so isTouching already reads false inside
                    // onTouchEnd.
                    reset();
                    listener.onTouchEnd(send);
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
