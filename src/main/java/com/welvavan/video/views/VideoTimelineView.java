/*
 * Draws a video trimming strip: a row of thumbnail bitmaps, a dimmed overlay outside a selected
 * range, and two draggable handles marking its ends. The range is held as two fractions,
 * progressLeft and progressRight, of a track that starts 16dp from the left edge. Touch handling
 * converts finger positions into these fractions and reports each change and each drag end through
 * TimelineListener. While no frames are held, the frame layout is computed from the measured width
 * and the video length: thumbnail size, count, spacing, and the video time between thumbnails.
 * onFrameCountChanged tells the listener when that count moves, so it can supply bitmaps through
 * addFrame.
 */
package com.welvavan.video.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.logger.Logger;
import com.welvavan.video.VideoResources;

import java.util.ArrayList;

public class VideoTimelineView extends View {
    /**
     * Callbacks receive fractions of the track width. The changed callbacks fire on every drag
     * step and from the setters; the drag-ended ones fire only when the finger lifts or the
     * gesture is cancelled.
     */
    public interface TimelineListener {
        void onProgressLeftChanged(float progress);

        void onProgressRightChanged(float progress);

        void onLeftDragEnded(float progressLeft);

        void onRightDragEnded(float progressRight);

        void onFrameCountChanged();
    }

    private Paint handlePaint;
    private Paint overlayPaint;

    /**
     * Fractions of the track width. A drag keeps each handle between the track start, the other
     * handle and the track end, but the setters store any value unchecked.
     */
    private float progressLeft = 0;
    private float progressRight = 1;

    private boolean draggingLeft = false;
    private boolean draggingRight = false;

    /**
     * Pixel distance between the finger and the grabbed handle at touch-down. It is subtracted on
     * every move so the handle does not jump to the finger.
     */
    private float dragOffset = 0;

    private TimelineListener listener = null;
    private ArrayList<Bitmap> frames = new ArrayList<>();
    private AsyncTask<Integer, Integer, Bitmap> frameLoader = null;

    private long videoLength = 0;
    /**
     * Video time between consecutive thumbnails: videoLength divided by frameCount, in the same
     * unit as videoLength.
     */
    private long frameInterval = 0;
    /**
     * Horizontal step between thumbnails in onDraw, rounded up so the row fills the track.
     */
    private int frameWidth = 0;
    /**
     * Nominal thumbnail side: 40dp in pixels.
     */
    private int frameSize = 0;
    /**
     * Number of thumbnails the track holds, as distinct from getLoadedFrameCount, which counts the
     * bitmaps added so far.
     */
    private int frameCount = 0;

    private Drawable handleDrawable = null;

    public VideoTimelineView(Context context) {
        super(context);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The handle colour is opaque light blue and the overlay is half-transparent black. The
     * trimmer drawable supplies the grip drawn at the bottom of each handle.
     */
    private void init(Context context) {
        handlePaint = new Paint();
        handlePaint.setColor(0xff66d1ee);
        overlayPaint = new Paint();
        overlayPaint.setColor(0x7f000000);

        handleDrawable = getResources().getDrawable(VideoResources.drawable.video_trimmer);
    }

    public float getProgressLeft() {
        return progressLeft;
    }

    public float getProgressRight() {
        return progressRight;
    }

    /**
     * Stores the value without clamping, redraws, and reports it through onProgressLeftChanged,
     * the same callback a drag uses.
     */
    public void setProgressLeft(float value) {
        progressLeft = value;
        invalidate();
        if (listener != null) {
            listener.onProgressLeftChanged(value);
        }
    }

    public void setProgressRight(float value) {
        progressRight = value;
        invalidate();
        if (listener != null) {
            listener.onProgressRightChanged(progressRight);
        }
    }

    /**
     * Recomputes frame metrics only while no frames are loaded and no loader is running. If called
     * before layout, the measured width is 0, so frameCount becomes 0 and onDraw recomputes it
     * later.
     */
    public void setVideoLength(long length) {
        videoLength = length;

        if (frames.isEmpty() && frameLoader == null) {
            initFrameMetrics(0);
        }
    }

    public long getFrameInterval() {
        return frameInterval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            final float x = ev.getX();
            final float y = ev.getY();
            // Touch maps positions onto the view width minus 32dp, with the track starting at
            // 16dp. For a 1000px view at density 2, width is 936px, and a progressLeft of 0.25
            // puts the left handle at 234 + 32 = 266px.
            final int width = getMeasuredWidth() - ScreenUtils.dipToPx(getContext(), 32);

            final int leftHandleX = (int) (width * progressLeft) + ScreenUtils.dipToPx(getContext(), 16);
            final int rightHandleX = (int) (width * progressRight) + ScreenUtils.dipToPx(getContext(), 16);

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch slop around each handle that still counts as grabbing it
                int offset = ScreenUtils.dipToPx(getContext(), 12);
                // The left handle is tested first, so when both handles are within reach of the
                // finger, the left one is grabbed. The touch must also fall inside the view's
                // height.
                if (leftHandleX - offset <= x && x <= leftHandleX + offset && y >= 0 && y <= getMeasuredHeight()) {
                    draggingLeft = true;
                    dragOffset = (int) (x - leftHandleX);
                    // Stops parents such as scroll containers from taking over the gesture while a
                    // handle is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                } else if (rightHandleX - offset <= x && x <= rightHandleX + offset && y >= 0
                        && y <= getMeasuredHeight()) {
                    draggingRight = true;
                    dragOffset = (int) (x - rightHandleX);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Only a gesture that started on a handle is consumed and reported as ended; any
                // other falls through to return false.
                if (draggingLeft) {
                    draggingLeft = false;
                    if (listener != null) {
                        listener.onLeftDragEnded(progressLeft);
                    }
                    return true;
                } else if (draggingRight) {
                    draggingRight = false;
                    if (listener != null) {
                        listener.onRightDragEnded(progressRight);
                    }
                    return true;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (draggingLeft) {
                    int newX = (int) (x - dragOffset);
                    // The left handle is clamped between the track start and the current right
                    // handle. Continuing the example, a finger at 500px with zero offset gives
                    // (500 - 32) / 936 = 0.5.
                    if (newX < ScreenUtils.dipToPx(getContext(), 16)) {
                        newX = ScreenUtils.dipToPx(getContext(), 16);
                    } else if (newX > rightHandleX) {
                        newX = rightHandleX;
                    }
                    progressLeft = (float) (newX - ScreenUtils.dipToPx(getContext(), 16)) / (float) width;
                    if (listener != null) {
                        listener.onProgressLeftChanged(progressLeft);
                    }
                    invalidate();
                    return true;
                } else if (draggingRight) {
                    int newX = (int) (x - dragOffset);
                    // The right handle is clamped between the left handle and the track end, so
                    // dragging never inverts the range.
                    if (newX < leftHandleX) {
                        newX = leftHandleX;
                    } else if (newX > width + ScreenUtils.dipToPx(getContext(), 16)) {
                        newX = width + ScreenUtils.dipToPx(getContext(), 16);
                    }
                    progressRight = (float) (newX - ScreenUtils.dipToPx(getContext(), 16)) / (float) width;
                    if (listener != null) {
                        listener.onProgressRightChanged(progressRight);
                    }
                    invalidate();
                    return true;
                }
            }
        }

        // Touches away from both handles and unhandled actions return false, so an ACTION_DOWN
        // elsewhere does not receive the rest of the gesture.
        return false;
    }

    public void setListener(TimelineListener delegate) {
        listener = delegate;
    }

    /**
     * Frames are drawn in insertion order, each one frameWidth to the right of the previous one.
     */
    public void addFrame(Bitmap bitmap) {
        frames.add(bitmap);
        invalidate();
    }

    public int getLoadedFrameCount() {
        return frames != null ? frames.size() : 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Recycles every bitmap and empties the list so onDraw never draws a recycled one, then
     * cancels any running loader. Unlike clearFrames, it does not request a redraw.
     */
    public void destroy() {
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();

        if (frameLoader != null) {
            frameLoader.cancel(true);
            frameLoader = null;
        }
    }

    public void clearFrames() {
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        frames.clear();

        if (frameLoader != null) {
            frameLoader.cancel(true);
            frameLoader = null;
        }

        // Redrawing with an empty list makes onDraw recompute the frame metrics.
        invalidate();
    }

    /**
     * Only frameNum 0 is handled. At density 2 in a 1000px view, frameSize is 80px and frameCount
     * is (1000 - 32) / 80 = 12. frameWidth is then ceil(968 / 12) = 81, and a videoLength of 60000
     * gives a frameInterval of 5000. When frameCount is 0, only an error is logged and
     * frameInterval keeps its previous value.
     */
    private void initFrameMetrics(int frameNum) {
        if (frameNum == 0) {
            frameSize = ScreenUtils.dipToPx(getContext(), 40);
            frameCount = (getMeasuredWidth() - ScreenUtils.dipToPx(getContext(), 16)) / frameSize;
            frameWidth = (int) Math
                    .ceil((float) (getMeasuredWidth() - ScreenUtils.dipToPx(getContext(), 16)) / (float) frameCount);
            if (frameCount > 0) {
                frameInterval = videoLength / frameCount;
            } else {
                Logger.e("VideoTimelineView", "frame to load is zero");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing measures the track as the view width minus 36dp.
        final int width = getMeasuredWidth() - ScreenUtils.dipToPx(getContext(), 36);
        final int leftHandleX = (int) (width * progressLeft) + ScreenUtils.dipToPx(getContext(), 16);
        final int rightHandleX = (int) (width * progressRight) + ScreenUtils.dipToPx(getContext(), 16);

        canvas.save();
        // Clips the thumbnails, overlays and borders to a strip 44dp tall, running from the track
        // start to 4dp past its end. The grip drawables are drawn after restore, so they are not
        // clipped.
        canvas.clipRect(ScreenUtils.dipToPx(getContext(), 16), 0, ScreenUtils.dipToPx(getContext(), 20) + width,
                ScreenUtils.dipToPx(getContext(), 44));
        // With nothing loaded, each draw recomputes the metrics and notifies the listener only
        // when the count has changed. This is how a count that depends on layout reaches the
        // listener.
        if (frames.isEmpty() && frameLoader == null) {
            int oldFrameCount = frameCount;
            initFrameMetrics(0);
            if (frameCount != oldFrameCount && listener != null) {
                listener.onFrameCountChanged();
            }
        } else {
            int offset = 0;
            for (Bitmap bitmap : frames) {
                // A null entry leaves its slot empty but still advances the position.
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, ScreenUtils.dipToPx(getContext(), 16) + frameWidth * offset,
                            ScreenUtils.dipToPx(getContext(), 2), null);
                }
                offset++;
            }
        }

        // Dims the frames left of the left handle and right of the right handle; the area between
        // them stays undimmed.
        canvas.drawRect(ScreenUtils.dipToPx(getContext(), 16), ScreenUtils.dipToPx(getContext(), 2), leftHandleX,
                ScreenUtils.dipToPx(getContext(), 42), overlayPaint);
        canvas.drawRect(rightHandleX + ScreenUtils.dipToPx(getContext(), 4), ScreenUtils.dipToPx(getContext(), 2), width
                + ScreenUtils.dipToPx(getContext(), 16) + ScreenUtils.dipToPx(getContext(), 4),
                ScreenUtils.dipToPx(getContext(), 42), overlayPaint);

        // Handle bars are 2dp wide, and the right one is drawn from 2dp to 4dp past rightHandleX.
        // The two rects after them border the selection along its top and bottom.
        canvas.drawRect(leftHandleX, 0, leftHandleX + ScreenUtils.dipToPx(getContext(), 2),
                ScreenUtils.dipToPx(getContext(), 44), handlePaint);
        canvas.drawRect(rightHandleX + ScreenUtils.dipToPx(getContext(), 2), 0,
                rightHandleX + ScreenUtils.dipToPx(getContext(), 4), ScreenUtils.dipToPx(getContext(), 44), handlePaint);

        canvas.drawRect(leftHandleX + ScreenUtils.dipToPx(getContext(), 2), 0,
                rightHandleX + ScreenUtils.dipToPx(getContext(), 4), ScreenUtils.dipToPx(getContext(), 2), handlePaint);
        canvas.drawRect(leftHandleX + ScreenUtils.dipToPx(getContext(), 2), ScreenUtils.dipToPx(getContext(), 42),
                rightHandleX + ScreenUtils.dipToPx(getContext(), 4), ScreenUtils.dipToPx(getContext(), 44), handlePaint);

        canvas.restore();

        // Grips are centred horizontally on each handle and aligned to the view's bottom edge. The
        // right grip is shifted 4dp to match its bar.
        int w = handleDrawable.getIntrinsicWidth();
        int h = handleDrawable.getIntrinsicHeight();
        handleDrawable.setBounds(leftHandleX - w / 2, getMeasuredHeight() - h, w / 2 + leftHandleX, getMeasuredHeight());
        handleDrawable.draw(canvas);
        handleDrawable.setBounds(rightHandleX - w / 2 + ScreenUtils.dipToPx(getContext(), 4), getMeasuredHeight() - h,
                w / 2 + rightHandleX + ScreenUtils.dipToPx(getContext(), 4), getMeasuredHeight());
        handleDrawable.draw(canvas);
    }
}
