/*
 * Keeps a list of FilterItem and one TextView per item in filter_items, index for index.
 * setFilterItems rebuilds the views. A tap on an unselected view moves the selection with select
 * and then tells the listener, while selectDefaultFilter picks a starting selection silently.
 * showSelection redraws every view from the items' selected flags, so those flags are the only
 * selection state. All filters belong to group 0, which getSelectedFilters and getName use.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;

import java.util.ArrayList;

/** A row of filters over a resource list, one chosen at a time; a tap on another tells the listener. */
public class ResourceFilterHeader extends LinearLayout {
    /** A filter: its label and the value it stands for. */
    public static class FilterItem {
        public final String name;
        public final int value;
        /**
         * Mutable; select rewrites it on every item.
         */
        public boolean selected;

        public FilterItem(String name, int value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }
    }

    public interface FilterListener {
        void onFilterChanged();
    }

    private final ViewGroup itemsView;
    /**
     * Held as given, not copied, so the caller's items see every change to selected.
     */
    private ArrayList<FilterItem> items = new ArrayList<>();
    private FilterListener listener;

    public ResourceFilterHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_resource_filter_header, this, true);
        itemsView = (ViewGroup) findViewById(R.id.filter_items);
    }

    public void setFilterItems(ArrayList<FilterItem> filterItems) {
        items = filterItems;
        itemsView.removeAllViews();
        for (final FilterItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.name);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already selected filter does nothing, so the listener hears
                    // only of real changes.
                    if (!item.selected) {
                        select(item);
                        if (listener != null) {
                            listener.onFilterChanged();
                        }
                    }
                }
            });
            // Width 0 with weight 1 gives each filter an equal share of the row.
            itemsView.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Draws whatever selection the items arrive with.
        showSelection();
    }

    public void setFilterListener(FilterListener filterListener) {
        listener = filterListener;
    }

    /** The chosen filter of each group by its group index; this header has the one group 0. */
    public SparseArray<FilterItem> getSelectedFilters() {
        SparseArray<FilterItem> selected = new SparseArray<>();
        for (FilterItem item : items) {
            if (item.selected) {
                // The key is 0 each time, so if several items are marked, the last one wins.
                selected.put(0, item);
            }
        }
        return selected;
    }

    /** Chooses the filter the items mark as selected (else the first) without telling the listener. */
    public void selectDefaultFilter() {
        // Falls back to the first item; an empty list means nothing is chosen.
        FilterItem chosen = items.isEmpty() ? null : items.get(0);
        for (FilterItem item : items) {
            if (item.selected) {
                chosen = item;
                break;
            }
        }
        if (chosen != null) {
            select(chosen);
        }
    }

    /** The name of the filter given as "group_value", such as "0_2"; null when there is none. */
    public String getName(String groupValueKey) {
        for (FilterItem item : items) {
            // An item with value 2 matches "0_2"; keys from any other group never match.
            if (("0_" + item.value).equals(groupValueKey)) {
                return item.name;
            }
        }
        return null;
    }

    private void select(FilterItem chosen) {
        for (FilterItem item : items) {
            // Exactly one item ends up selected, compared by reference.
            item.selected = item == chosen;
        }
        showSelection();
    }

    private void showSelection() {
        // Relies on child i showing items.get(i), which holds because setFilterItems rebuilds both
        // together.
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            TextView view = (TextView) itemsView.getChildAt(i);
            view.setSelected(items.get(i).selected);
            view.setTypeface(null, items.get(i).selected ? Typeface.BOLD : Typeface.NORMAL);
            // Selected filters use textColorGreen in bold; the others use textColorSecondary in
            // normal weight.
            view.setTextColor(d.getColor(getContext(),
                    items.get(i).selected ? R.attr.textColorGreen : android.R.attr.textColorSecondary));
        }
    }
}
