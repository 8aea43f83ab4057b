/*
 * A horizontal strip adapter that shows preview urls as PaintViews. Each view is resized on every
 * bind to the size last set.
 */
package com.welvavan.ui.itemadapter.theme;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;
import java.util.List;

/** A theme's preview pictures side by side, each at the size given. */
public class ThemePictureAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> pictures = new ArrayList<>();
    /**
     * Default size until setImageSize: full height, natural width.
     */
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ThemePictureAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Note the order: height first, then width. It redraws so recycled views pick up the new size.
     */
    public void setImageSize(int height, int width) {
        this.height = height;
        this.width = width;
        notifyDataSetChanged();
    }

    public void setData(List<String> urls) {
        pictures.clear();
        // Replaces the list. urls must not be null.
        pictures.addAll(urls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to PaintView, since this adapter creates only those.
        PaintView picture = convertView != null ? (PaintView) convertView : new PaintView(activity);
        // Reset on every bind so that a size change reaches recycled views too.
        picture.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // A 12-pixel right padding leaves a gap between pictures.
        picture.setPadding(0, 0, 12, 0);
        picture.scaleType(ImageView.ScaleType.CENTER_CROP).setUri(Uri.parse(pictures.get(position)))
                .placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).load();
        return picture;
    }
}
