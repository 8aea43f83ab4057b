/*
 * Binds the scrolling row to ListAdapter and adds no behaviour of its own.
 */
package com.welvavan.framework.base.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/** A horizontal list. */
public class HListView extends AdapterView<ListAdapter> {
    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
