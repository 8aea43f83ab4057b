/*
 * Draws up to five rows of text centred on the selected index and maps a vertical drag to a change
 * of index. The drag is measured from the position where the touch went down, so the result does
 * not build up rounding errors over moves. setSelectedItemPosition is the single place the index
 * is clamped, and it is used by both touch handling and callers. The listener hears only on finger
 * release, and never when the list is empty.
 */
package com.welvavan.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavan.framework.base.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one in the middle, its neighbours above and below in grey. Dragging
 * up or down turns it one item per item height; on release it stops on an item and tells the listener.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Rows drawn on each side of the selected one, which also sets the wanted height of 5 item
     * heights.
     */
    private static final int SHOWN_AROUND = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private List<String> data = new ArrayList<>();
    private int selected;
    private float downY;
    private int downSelected;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row spacing in pixels; touch steps are measured in the same unit.
        itemHeight = ScreenUtils.dipToPx(context, 36);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenUtils.dipToPx(context, 16));
    }

    public void setData(List<String> data) {
        this.data = new ArrayList<>(data);
        // Clamps the index against the new list: a shorter list moves it to the last row, and an
        // empty list sets it to 0.
        selected = Math.min(selected, Math.max(0, data.size() - 1));
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        // With empty data, min gives -1 and max lifts it to 0, so the index is never negative.
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * (SHOWN_AROUND * 2 + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the baseline so the text is centred vertically, since ascent is negative and
        // descent positive.
        float middle = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = -SHOWN_AROUND; i <= SHOWN_AROUND; i++) {
            int position = selected + i;
            if (position >= 0 && position < data.size()) {
                paint.setColor(i == 0 ? 0xff212121 : 0xff9e9e9e);
                // Each row sits one itemHeight from its neighbour, measured from the centred
                // baseline.
                canvas.drawText(data.get(position), getWidth() / 2f, middle + i * itemHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Remembering the start position and index makes every move compute from the same
                // origin.
                downSelected = selected;
                // Returning true keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up gives a positive step count, so the index grows. For example, with
                // itemHeight 108 px, a 170 px drag up gives round(1.57) = 2 steps.
                int steps = Math.round((downY - event.getY()) / itemHeight);
                setSelectedItemPosition(downSelected + steps);
                // The selection is reported only on release, after the index has been clamped.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !data.isEmpty()) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
