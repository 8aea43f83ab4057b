/*
 * Shows spec items as rows, each with a logo image, a title and a description. A holder is stored
 * in each row view's tag so inflated rows can be reused. setData replaces or extends the item list
 * and notifies the list, and getView binds the item at the given position on every call.
 */
package com.welvavan.ui.area.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.area.detail.GameDetailSpecInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list for every adapter method. Only setData changes it, and it starts empty, so
     * getCount is 0 until the first call.
     */
    private List<GameDetailSpecInfo.GameDetailSpecItemInfo> specInfos = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getSpecItem(position);
    }

    public SpecAdapter(Context context) {
        this.context = context;
    }

    /**
     * When clearHistory is false, data is appended after the current items.
     */
    public void setData(List<GameDetailSpecInfo.GameDetailSpecItemInfo> data, boolean clearHistory) {
        if (clearHistory) {
            specInfos.clear();
        }
        specInfos.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return specInfos.size();
    }

    public GameDetailSpecInfo.GameDetailSpecItemInfo getSpecItem(int index) {
        return specInfos.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpecHolder holder;
        // Only one row layout is used, so any recycled view carries a SpecHolder and the cast
        // below always matches.
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_game_detail_spec, viewGroup, false);
            holder = new SpecHolder();
            holder.descView = (TextView) convertView.findViewById(AppResources.IdRes.desc);
            holder.imageView = (PaintView) convertView.findViewById(AppResources.IdRes.image);
            holder.titleView = (TextView) convertView.findViewById(AppResources.IdRes.title);
            convertView.setTag(holder);
        } else {
            holder = (SpecHolder) convertView.getTag();
        }

        GameDetailSpecInfo.GameDetailSpecItemInfo info = getSpecItem(position);
        // Binding runs for both new and recycled rows, so a reused row never shows the previous
        // item's image or text.
        AppHelper.loadImage(holder.imageView, info.logo, ScreenUtils.dipToPx(context, 5));
        holder.descView.setText(info.desc);
        holder.titleView.setText(info.name);
        return convertView;
    }

    private static class SpecHolder {

        private PaintView imageView;
        private TextView titleView;
        private TextView descView;
    }
}
