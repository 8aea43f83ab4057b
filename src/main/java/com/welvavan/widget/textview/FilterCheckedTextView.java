/*
 * Shows a filter title that, when tapped, opens a single-choice dialog built from the current
 * FilterItem list. Picking a row dismisses the dialog, stores that item's value as the checked
 * one, sets the row's title as this view's text and then tells the listener. The caller supplies
 * the items and the starting checked value first. setCheckedFilter only marks the row that the
 * next dialog will show as checked; it does not change the shown title.
 */
package com.welvavan.widget.textview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.simple.colorful.d;

import java.util.ArrayList;
import java.util.List;

/** A title that opens a list of filters on a tap; the chosen one becomes the title and its value is told. */
public class FilterCheckedTextView extends TextView {
    /** One filter: its title and the value told when it is chosen. */
    public static class FilterItem {
        public final String title;
        public final int value;

        public FilterItem(String title, int value) {
            this.title = title;
            this.value = value;
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int value);
    }

    /**
     * The list is held as given, not copied, so later changes to the caller's list show in the
     * next dialog.
     */
    private List<FilterItem> items = new ArrayList<>();
    /**
     * The value compared against each item's value to decide which dialog row starts out checked.
     */
    private int checkedValue;
    private OnFilterSelectedListener listener;

    public FilterCheckedTextView(Context context) {
        this(context, null);
    }

    public FilterCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilters();
            }
        });
    }

    public void setFilterItems(List<FilterItem> items) {
        this.items = items;
    }

    public void setCheckedFilter(int value) {
        checkedValue = value;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    private void showFilters() {
        String[] titles = new String[items.size()];
        // -1 makes the dialog open with no row checked when no item has checkedValue. If several
        // items share the value, the last one wins.
        int checked = -1;
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
            if (items.get(i).value == checkedValue) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext(), d.avY()).setSingleChoiceItems(titles, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the row index, and rows were built in list order, so it indexes
                        // the same item.
                        FilterItem item = items.get(which);
                        checkedValue = item.value;
                        setText(item.title);
                        // The listener is optional and is only told after the view's own state and
                        // title are updated.
                        if (listener != null) {
                            listener.onFilterSelected(item.value);
                        }
                    }
                }).show();
    }
}
