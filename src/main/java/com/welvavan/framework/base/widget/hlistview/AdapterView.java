/*
 * A HorizontalScrollView whose single child is a horizontal LinearLayout holding one view per
 * adapter item. Setting an adapter or any change it reports rebuilds the whole row from scratch,
 * with no view reuse. Each child without its own click listener gets one that forwards to the item
 * click listener with the view, position and the adapter's item id.
 */
package com.welvavan.framework.base.widget.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** A row of an adapter's views that scrolls sideways; a tap on one tells the item click listener. */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * The scroll view's only direct child; every item view is added here.
     */
    private final LinearLayout row;
    private T adapter;
    private OnItemClickListener itemClickListener;

    /**
     * Both a change and an invalidation rebuild the entire row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public T getAdapter() {
        return adapter;
    }

    public void setAdapter(T adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even with a null adapter, which empties the row.
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void fill() {
        // Old views are thrown away and getView always receives a null convert view, so every
        // rebuild creates a view for each item.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, row);
            // A child that already has a click listener keeps it, and taps on it never reach the
            // item click listener.
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so it can be set before or
                        // after the row is built.
                        if (itemClickListener != null) {
                            // The position is fixed when the row is built, while the id is asked
                            // of the adapter at tap time.
                            itemClickListener.onItemClick(AdapterView.this, child, position, adapter.getItemId(position));
                        }
                    }
                });
            }
            row.addView(child);
        }
    }
}
