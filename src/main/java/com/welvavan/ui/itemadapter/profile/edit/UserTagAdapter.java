/*
 * A tag list adapter that renders each tag as a selectable text view, checked when its selected
 * field is 1.
 */
package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.module.profile.UserTagItem;

import java.util.ArrayList;
import java.util.List;

/** A group's tags as tag buttons, chosen ones checked. */
public class UserTagAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserTagItem> tags = new ArrayList<>();

    public UserTagAdapter(Context context) {
        this.context = context;
    }

    /** The tags shown, in place of (clear) or after those shown before. */
    public void setData(List<UserTagItem> list, boolean clear) {
        if (clear) {
            tags.clear();
        }
        // list must not be null; addAll throws on null.
        tags.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when tags are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout's root must be a TextView; a recycled view is cast directly.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_profile_tag, parent, false));
        view.setText(tags.get(position).title);
        // Only the value 1 checks the tag. Any other value leaves it unchecked.
        view.setSelected(tags.get(position).selected == 1);
        return view;
    }
}
