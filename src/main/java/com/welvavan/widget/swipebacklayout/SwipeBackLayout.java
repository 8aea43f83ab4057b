/*
 * A ViewDragHelper watches the left edge and captures only the activity content that
 * attachToActivity moved in. The callback clamps the content to 0..its width and records its left
 * and the fraction moved. It tells listeners once when a drag first passes the threshold, and
 * finishes the activity when the content reaches the full width. On release the content settles
 * either to the full width or back to 0, with computeScroll driving the settle frame by frame.
 * onLayout reapplies the recorded left, so a relayout during a swipe does not snap the content
 * back.
 */
package com.welvavan.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content: a drag that starts at the left edge slides the content to the
 * right, and letting go past the threshold (or flinging right) slides it out and finishes the
 * activity; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /** The edge flag reported to {@link SwipeListener#onEdgeTouch(int)}. */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /** Scroll states reported to {@link SwipeListener#onScrollStateChange(int, float)}. */
    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    /** The part of the width past which letting go finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        /** A drag started at an edge (EDGE_LEFT). */
        void onEdgeTouch(int edgeFlag);

        /** The drag went past the threshold; letting go now finishes the activity. */
        void onScrollOverThreshold();

        /** The drag state changed; scrollPercent is how far the content has moved (0 to 1). */
        void onScrollStateChange(int state, float scrollPercent);
    }

    /**
     * Created in the constructor with this layout as its parent; edge tracking covers only the
     * left edge.
     */
    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * The content's last left position in pixels, as set by the drag; 0 means unmoved.
     */
    private int contentLeft;
    private float scrollPercent;
    /**
     * Reset at each captured edge touch, so the threshold callback fires at most once per swipe.
     */
    private boolean overThresholdReported;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /**
     * Moves the activity's window content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's window background resource id, or 0 when none is set.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // the sliding content carries the window background, so what is behind shows only beside it
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // Index 0 puts this layout where the content was, below any other decor children.
        decor.addView(this, 0);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            // With the gesture off, touches pass through as in a plain FrameLayout.
            return super.onInterceptTouchEvent(event);
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper can track it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // keep a dragged content where the drag has put it
        if (contentLeft != 0) {
            // FrameLayout's layout puts the child back at 0; this shifts it by the difference to
            // the dragged position.
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Continues the settle begun in onViewReleased until the helper reports it finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A drag starts only on the content view and only from a touch that began at the left
            // edge; all other touches stay with the children.
            boolean edge = child == contentView && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (edge) {
                overThresholdReported = false;
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
            }
            return edge;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture horizontal drags of the content.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With width 1000, a left of -20 stays at 0 and 1200 becomes 1000.
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Pins the content vertically.
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // A left of 300 in a width of 1000 gives 0.3, which meets the threshold.
            scrollPercent = (float) left / changedView.getWidth();
            invalidate();
            // Counted only while the finger drags, so a settle passing 0.3 reports nothing.
            if (scrollPercent >= SCROLL_THRESHOLD && !overThresholdReported
                    && dragHelper.getViewDragState() == STATE_DRAGGING) {
                overThresholdReported = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // Reaching the full width finishes the activity with no transition animation, since
            // the content has already slid away.
            if (scrollPercent >= 1 && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward velocity sends the content out, and any leftward velocity brings it
            // back. A release with no velocity goes by position, above 0.3 sliding out; exactly
            // 0.3 slides back.
            boolean out = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD);
            dragHelper.settleCapturedViewAt(out ? width : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Listeners get the new state together with the fraction last set by
            // onViewPositionChanged.
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
