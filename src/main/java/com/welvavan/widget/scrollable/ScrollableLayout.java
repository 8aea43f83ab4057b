/*
 * Keeps its scroll position in the view's own scrollY, bounded to 0..maxScrollY, which onLayout
 * sets. onInterceptTouchEvent decides when to take a gesture from the children. onTouchEvent then
 * drags, and on release either flings or settles. computeScroll steps the Scroller and hands any
 * distance left past maxScrollY to the fling-over listener. Settling follows the close-up
 * algorithm only when auto scroll is on and an algorithm is set, and it animates over
 * idleAnimationMs. canScrollVertically combines the layout's own room with the delegate's, so
 * outer containers see both.
 */
package com.welvavan.widget.scrollable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A header that scrolls away above a scrolling view. The children are laid out top to bottom; the last one is
 * as tall as the layout less the draggable view (the tabs above it), so once the layout is scrolled to
 * {@link #getMaxScrollY()} (the draggable view's top) the tabs and the last child fill it. A drag first scrolls
 * the header away and the view below after it; back down, the view below scrolls to its start first. A drag
 * that starts on the draggable view always moves the layout.
 */
public class ScrollableLayout extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private View draggableView;
    private boolean autoScroll;
    private CloseUpAlgorithm closeUpAlgorithm;
    /**
     * 200 ms until setCloseUpIdleAnimationTime changes it; only animateScroll uses it.
     */
    private int idleAnimationMs = 200;
    private CanScrollVerticallyDelegate canScrollDelegate;
    private OnFlingOverListener flingOverListener;
    private OnScrollChangedListener scrollChangedListener;
    private VelocityTracker velocityTracker;
    /**
     * Shared by intercept and touch handling: the y at which movement was last consumed.
     */
    private float lastY;
    private boolean dragging;
    /**
     * Set at each down. When true, any move past the touch slop is taken by the layout, whatever
     * the scroll position.
     */
    private boolean onDraggable;
    /**
     * True only from fling until the computeScroll pass that ends it, so other redraws do not
     * drive the scroller.
     */
    private boolean flinging;
    /**
     * Zero until the first layout, so drags and animations before it leave the scroll at 0.
     */
    private int maxScrollY;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    /** Whether the layout settles by the close-up algorithm once a drag or fling ends. */
    public void setAutoScrollEnabled(boolean enabled) {
        autoScroll = enabled;
    }

    public void setFriction(float friction) {
        scroller.setFriction(friction);
    }

    public void setCloseUpAlgorithm(CloseUpAlgorithm algorithm) {
        closeUpAlgorithm = algorithm;
    }

    public void setCloseUpIdleAnimationTime(SimpleCloseUpIdleAnimationTime time) {
        idleAnimationMs = time.millis;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        flingOverListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /** How far the header scrolls: to the draggable view's top. */
    public int getMaxScrollY() {
        return maxScrollY;
    }

    /** An animation of the scroll position to y, to start. */
    public Animator animateScroll(int y) {
        // The target is clamped to 0..maxScrollY; for example, 900 with maxScrollY 600 animates to
        // 600. The start is the scroll position when this is called, not when start() runs.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), Math.max(0, Math.min(y, maxScrollY)));
        animator.setDuration(idleAnimationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int draggableHeight = 0;
        // The draggable view is measured first, unbounded in height, only to learn how much to
        // take off the last child; the loop measures it again.
        if (draggableView != null && draggableView.getVisibility() != GONE) {
            measureChild(draggableView, childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            draggableHeight = draggableView.getMeasuredHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The last child gets the full height less the tabs, so at maxScrollY the tabs and the
            // last child fill the layout exactly. For example, height 1000 and tabs 100 give it
            // 900.
            if (i == getChildCount() - 1) {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - draggableHeight),
                        MeasureSpec.EXACTLY));
            } else {
                LayoutParams params = child.getLayoutParams();
                // Other children get a positive fixed height exactly; otherwise they take their
                // own wrap height, with match_parent treated the same way.
                child.measure(childWidth, params.height > 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        // Always takes the sizes given by the specs, whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children stack from the top at x 0, with no margins or padding applied.
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // With a draggable view the header ends at its top. Without one, it ends where the stacked
        // children exceed the layout's height, never below 0.
        maxScrollY = draggableView != null ? draggableView.getTop() : Math.max(0, top - (b - t));
        // Pulls the scroll back when a relayout shrinks the range, so the content is never left
        // past its end.
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean below = canScrollDelegate != null && canScrollDelegate.canScrollVertically(direction);
        // Up stays true while the header is partly away or the view below can go up. Down stays
        // true until maxScrollY, or while the view below can go down.
        return direction < 0 ? getScrollY() > 0 || below : getScrollY() < maxScrollY || below;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                // A down stops a running fling, so touching the content catches it.
                scroller.abortAnimation();
                Rect hit = new Rect();
                if (draggableView != null) {
                    draggableView.getHitRect(hit);
                }
                // The hit rect is in content coordinates, so the touch y is shifted by the scroll.
                // With no draggable view the rect stays empty and contains nothing.
                onDraggable = hit.contains((int) event.getX(), (int) event.getY() + getScrollY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // lastY moves only once the slop is passed, so dy grows from the down until then.
                if (Math.abs(dy) > touchSlop) {
                    boolean belowAtStart = canScrollDelegate == null || !canScrollDelegate.canScrollVertically(-1);
                    // Upward drags (dy < 0) are taken while the header is not fully away. Downward
                    // drags are taken only while it is partly away and the view below is already
                    // at its start, so that view scrolls back first. A drag that started on the
                    // draggable view is always taken.
                    dragging = onDraggable || (dy < 0 ? getScrollY() < maxScrollY : getScrollY() > 0 && belowAtStart);
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on the first event and recycled at up or cancel, so each tracker spans one
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down lowers scrollY: at 300, a 40 px move down gives 260, then
                // clamped to 0..maxScrollY.
                int y = getScrollY() - (int) (event.getY() - lastY);
                scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so that a positive velocity means scrolling towards maxScrollY, the same
                // direction as the scroller's y.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // At or below the system's minimum fling speed, the release counts as a stop and
                // settles instead.
                if (Math.abs(velocity) > minFlingVelocity) {
                    fling(velocity);
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void fling(int velocity) {
        // The upper bound is unlimited, so the scroller's end may pass maxScrollY. computeScroll
        // stops at maxScrollY and forwards the excess.
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
        int finalY = scroller.getFinalY();
        if (autoScroll && closeUpAlgorithm != null) {
            // The algorithm may replace the scroller's end; setFinalY keeps the fling running but
            // changes where it stops.
            finalY = closeUpAlgorithm.getFlingFinalY(this, true, getScrollY(), finalY, maxScrollY);
            scroller.setFinalY(finalY);
        }
        flinging = true;
        // Starts the computeScroll loop, which keeps itself going while the fling lasts.
        postInvalidateOnAnimation();
    }

    /** Comes to rest where the close-up algorithm says. */
    private void settle() {
        // Without auto scroll or an algorithm, the layout stays where the finger or fling left it.
        if (autoScroll && closeUpAlgorithm != null) {
            int y = closeUpAlgorithm.getIdleFinalY(this, getScrollY(), maxScrollY);
            if (y != getScrollY()) {
                animateScroll(y).start();
            }
        }
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        // Steps while the fling runs and is below maxScrollY. A downward fling can go below 0, so
        // the scroll is held at 0 while the scroller keeps running.
        if (scroller.computeScrollOffset() && scroller.getCurrY() < maxScrollY) {
            scrollTo(0, Math.max(0, scroller.getCurrY()));
            postInvalidateOnAnimation();
            return;
        }
        flinging = false;
        if (!scroller.isFinished()) {
            // The distance the fling would have gone past the header: a final 1500 with maxScrollY
            // 600 gives 900, handed on with the time still left.
            int rest = scroller.getFinalY() - maxScrollY;
            long duration = Math.max(0, scroller.getDuration() - scroller.timePassed());
            scroller.abortAnimation();
            scrollTo(0, maxScrollY);
            // Forwarded only when positive, so a fling whose end was moved to maxScrollY or below
            // passes nothing on.
            if (flingOverListener != null && rest > 0) {
                flingOverListener.onFlingOver(rest, duration);
            }
        } else {
            // A fling that ended inside the range then settles by the algorithm, like a slow
            // release.
            scrollTo(0, Math.max(0, Math.min(scroller.getCurrY(), maxScrollY)));
            settle();
        }
    }
}
