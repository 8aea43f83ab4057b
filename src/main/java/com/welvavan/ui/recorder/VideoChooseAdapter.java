/*
 * Holds a list of VideoMsg and turns each one into a square PaintView that loads a frame from the
 * video's file path. setItemWidth sets the side of those squares, and setData replaces the list or
 * extends it.
 */
package com.welvavan.ui.recorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.system.view.dao.VideoMsg;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Square cells of the videos' first frames. A refresh shows the given list itself, so its later changes show too. */
public class VideoChooseAdapter extends BaseAdapter {
    private final Context context;
    private List<VideoMsg> videos = new ArrayList<>();
    /**
     * Stays 0 until setItemWidth is called. It should be set before the grid first asks for cells,
     * because a cell's size is fixed when the cell is made.
     */
    private int itemWidth;

    public VideoChooseAdapter(Context context) {
        this.context = context;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * With refresh, the given list is kept as it is rather than copied; otherwise its items are
     * appended.
     */
    public void setData(List<VideoMsg> data, boolean refresh) {
        if (refresh) {
            videos = data;
        } else {
            videos.addAll(data);
        }
        notifyDataSetChanged();
    }

    public VideoMsg getVideo(int position) {
        return videos.get(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns PaintView cells.
        PaintView cell = (PaintView) convertView;
        if (cell == null) {
            cell = new PaintView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        // The load chain runs on every bind, so a recycled cell switches to the new video's frame.
        cell.scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(AppResources.DrawableRes.file_loading_video)
                .errorHolder(AppResources.DrawableRes.icon_load_error)
                .resize(itemWidth, itemWidth)
                .setUri(ImageUtils.fromFile(new File(getVideo(position).getPath())))
                .load();
        return cell;
    }
}
