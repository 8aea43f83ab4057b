/*
 * Draws a horizontal track and a round knob at progress times the width. Touch positions become a
 * 0..1 progress that is stored, redrawn and passed to the public listener field.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A thin bar with a knob; dragging it reports the position (0..1) to the listener. */
public class VideoSeekBarView extends View {
    public interface SeekListener {
        void onSeek(float progress);
    }

    public SeekListener listener;
    private float progress;
    private final Paint track = new Paint();
    private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x66ffffff);
        knob.setColor(0xffffffff);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Neither clamped nor reported to the listener; only touches notify it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The x position over the width, clamped: on a 400 px bar, x=100 gives 0.25 and x=-20
            // gives 0; max(1, width) keeps a zero-width bar from dividing by zero.
            setProgress(Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth()))));
            if (listener != null) {
                listener.onSeek(progress);
            }
        }
        // Always consumed, so the view keeps getting the move and up events of a drag; a cancel
        // leaves the progress where it was.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        canvas.drawRect(0, mid - 2, getWidth(), mid + 2, track);
        // The radius is half the height, so the knob spans the full height and half of it
        // overhangs the ends at 0 and 1.
        canvas.drawCircle(progress * getWidth(), mid, mid, knob);
    }
}
