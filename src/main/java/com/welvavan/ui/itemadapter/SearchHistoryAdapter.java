/*
 * Holds the search words in a list and shows each as one text row. updateHistory either replaces
 * or appends, and both it and clearAll tell the list to redraw.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;

import java.util.ArrayList;
import java.util.List;

/** The searched words, one a row. */
public class SearchHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> words = new ArrayList<>();

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /** Shows the words, in place of those shown (replace) or after them. */
    public void updateHistory(List<String> history, boolean replace) {
        // When appending, words already shown are not checked, so a repeated word appears twice.
        if (replace) {
            words.clear();
        }
        words.addAll(history);
        notifyDataSetChanged();
    }

    public void clearAll() {
        words.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only one view type, so any recycled view is a text row and can just have its
        // text set.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false));
        row.setText(words.get(position));
        return row;
    }
}
