/*
 * Shows a topic's video list as a row of 64 dp cover cells, or as a single add cell when the list
 * is empty. The list changes only through setItems (which clear and handleActivityResult also go
 * through). Each change rebuilds every child view and then reports the new count. Taps on a cover
 * or on the add cell go to the item click listener, which is read when the tap happens, so it may
 * be set before or after the items. getVideos keeps only units whose local file still exists,
 * while getAllItems copies the whole list.
 */
package com.welvavan.widget.photowall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.utils.VideoImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The video of a topic: its cover, or a cell that adds one. The recorder's clip comes back as result 521 to
 * handleActivityResult (path, length, width, height, size).
 */
public class VideoWall extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(VideoUnit unit, int position);

        void onAddClick();
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * The only store the cells are built from; rebuild reads it, and only setItems writes it.
     */
    private final List<VideoUnit> videos = new ArrayList<>();
    private OnItemClickListener listener;
    private OnCountChangedListener countListener;

    public VideoWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With the list still empty, rebuild puts up the add cell at once, so a freshly inflated
        // wall is never blank.
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        countListener = listener;
    }

    /**
     * With refresh false the units are appended, so duplicates are kept. Null units with refresh
     * true just empty the wall. The count listener hears the size after every call, even when
     * nothing changed.
     */
    public void setItems(List<VideoUnit> units, boolean refresh) {
        if (refresh) {
            videos.clear();
        }
        if (units != null) {
            videos.addAll(units);
        }
        rebuild();
        if (countListener != null) {
            countListener.onCountChanged(videos.size());
        }
    }

    public void clear() {
        setItems(null, true);
    }

    /** The videos whose files are on the device: those that an upload sends. */
    public List<VideoUnit> getVideos() {
        List<VideoUnit> local = new ArrayList<>();
        for (VideoUnit unit : videos) {
            if (FileUtils.exists(unit.localPath)) {
                local.add(unit);
            }
        }
        return local;
    }

    public List<VideoUnit> getAllItems() {
        return new ArrayList<>(videos);
    }

    public int getItemCount() {
        return videos.size();
    }

    /** Takes the recorder's clip (result 521); false for other results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing path rejects the result even with code 521, since the unit would have no file.
        // requestCode is never looked at.
        if (resultCode != 521 || data == null || data.getStringExtra("path") == null) {
            return false;
        }
        VideoUnit unit = new VideoUnit();
        unit.localPath = data.getStringExtra("path");
        unit.length = data.getLongExtra("length", 0);
        unit.width = data.getIntExtra("width", 0);
        unit.height = data.getIntExtra("height", 0);
        unit.size = data.getLongExtra("size", 0);
        List<VideoUnit> units = new ArrayList<>();
        units.add(unit);
        // Refresh true replaces any earlier clip, so a recorded video always replaces whatever the
        // wall held.
        setItems(units, true);
        return true;
    }

    private void rebuild() {
        removeAllViews();
        // One 64 dp square params object is shared by every cell added in this pass.
        int size = ScreenUtils.dipToPx(getContext(), 64);
        LayoutParams params = new LayoutParams(size, size);
        for (int i = 0; i < videos.size(); i++) {
            final VideoUnit unit = videos.get(i);
            // Copied into finals so each click listener reports its own unit and index, not the
            // loop's last values.
            final int position = i;
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no cached frame for the path, the cell shows the play icon rather than staying
            // empty.
            Bitmap bitmap = VideoImageCache.getBitmap(unit.localPath);
            if (bitmap != null) {
                cover.setImageBitmap(bitmap);
            } else {
                cover.setImageResource(R.drawable.icon_video_play);
            }
            cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(unit, position);
                    }
                }
            });
            addView(cover, params);
        }
        // The add cell appears only when there are no videos, so a wall holding any video offers
        // no add cell.
        if (videos.isEmpty()) {
            TextView add = new TextView(getContext());
            add.setText("添加视频");
            add.setGravity(Gravity.CENTER);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            addView(add, params);
        }
    }
}
