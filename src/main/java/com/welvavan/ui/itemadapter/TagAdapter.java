/*
 * Shows a category's tags as centred text buttons and remembers one chosen id. A tap stores the
 * tag's id, redraws every cell so that only the matching tag looks selected, and then reports the
 * id and name to the listener, if one is set. setData swaps the tags but keeps the chosen id.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.data.TagInfo;
import com.welvavan.framework.base.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/** A category's tags as buttons of a grid; a tap chooses one. */
public class TagAdapter<T extends TagInfo> extends BaseAdapter {
    public interface TagSelectListener {
        void onTagSelected(long id, String name);
    }

    private final Context context;
    private final List<T> tags = new ArrayList<>();
    private TagSelectListener listener;
    /**
     * -1 is the starting value, meaning nothing has been tapped yet; selection is by id, not
     * position, so it survives setData if the new list holds the same id.
     */
    private long selectedId = -1;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setTagSelectListener(TagSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Null is taken as an empty list.
     */
    public void setData(List<T> data) {
        tags.clear();
        if (data != null) {
            tags.addAll(data);
        }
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
        // The tag's own id, so list item ids stay with their tags when the data changes.
        return tags.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Padding and gravity are set only on new cells; recycled ones already have them.
        if (view == null) {
            view = new TextView(context);
            int padding = ScreenUtils.dipToPx(context, 6);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
        }
        final T tag = tags.get(position);
        view.setText(tag.getName());
        boolean selected = tag.getID() == selectedId;
        view.setBackground(d.w(context, selected ? R.attr.backgroundButtonTag : R.attr.backgroundButtonGrayTag));
        view.setTextColor(d.getColor(context, selected ? android.R.attr.textColorPrimaryInverse : R.attr.textColorGray));
        // Rebound on every call because a recycled cell may now show a different tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing all cells is what removes the highlight from the previously chosen
                // tag. Tapping the chosen tag again still calls the listener.
                selectedId = tag.getID();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onTagSelected(tag.getID(), tag.getName());
                }
            }
        });
        return view;
    }
}
