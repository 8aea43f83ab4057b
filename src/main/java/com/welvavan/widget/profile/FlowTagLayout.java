/*
 * Lays children out left to right with an 8 dp gap, starting a new line when the next child would
 * pass the width. onMeasure and onLayout run the same walk, so measured sizes and final positions
 * agree. setAdapter builds the children from a UserTagAdapter and rebuilds them on every data
 * change. Each tap goes to toggle, which acts only in checked mode 1 and flips the tag's selected
 * field between 0 and 1.
 */
package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.ui.itemadapter.profile.edit.UserTagAdapter;

/**
 * Tags laid out in lines that wrap. With an adapter, a tap checks or unchecks a tag (in the multiple mode, 1):
 * the tag's selected flag follows and the listener hears of it.
 */
public class FlowTagLayout extends ViewGroup {
    public interface OnTagSelectListener {
        void onTagSelected(FlowTagLayout parent, UserTagItem tag);

        void onTagDeselected(FlowTagLayout parent, UserTagItem tag);
    }

    /**
     * The gap in pixels, used both between chips on a line and between lines.
     */
    private final int spacing;
    /**
     * Zero until it is set, so taps change nothing unless setTagCheckedMode(1) is called.
     */
    private int checkedMode;
    private OnTagSelectListener listener;

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = ScreenUtils.dipToPx(context, 8);
    }

    public void setTagCheckedMode(int checkedMode) {
        this.checkedMode = checkedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.listener = listener;
    }

    /** One tag view a tag of the adapter; each is checked as its tag is selected. */
    public void setAdapter(final UserTagAdapter adapter) {
        // Every data change recreates all views, so selection state lives in each UserTagItem, not
        // in the views.
        android.database.DataSetObserver observer = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    final UserTagItem tag = (UserTagItem) adapter.getItem(i);
                    // Passing null as convertView makes the adapter build a fresh view for each
                    // tag.
                    final View view = adapter.getView(i, null, FlowTagLayout.this);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle(view, tag);
                        }
                    });
                    addView(view);
                }
            }
        };
        adapter.registerDataSetObserver(observer);
        // Called once by hand so the children appear at once, without waiting for the first data
        // change.
        observer.onChanged();
    }

    private void toggle(View view, UserTagItem tag) {
        if (checkedMode != 1) {
            return;
        }
        // Any value other than 1 counts as unselected and becomes 1.
        tag.selected = tag.selected == 1 ? 0 : 1;
        view.setSelected(tag.selected == 1);
        // Exactly one of the two callbacks fires per tap, matching the new value.
        if (listener != null && tag.selected == 1) {
            listener.onTagSelected(this, tag);
        } else if (listener != null) {
            listener.onTagDeselected(this, tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Wraps only when x > 0, so a child wider than the whole width still takes a line of
            // its own. Example, width 300 and chips 120 wide: the first sits at 0 and the second
            // at 128. The third, starting at 256, would end at 376 > 300, so it starts the next
            // line.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // The gap is added after every child, but only the next child's right edge is tested,
            // so a trailing gap never forces a wrap.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the last line's y plus that line's height, with no trailing gap; with no
        // children it is 0. The width is taken from the spec whatever its mode.
        setMeasuredDimension(width, resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats onMeasure's walk with the width actually given, so each child lands on the line
        // it was measured for when that width matches.
        int width = r - l;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
