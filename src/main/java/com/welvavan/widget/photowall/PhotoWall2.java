package com.welvavan.widget.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.picture.PictureUnit;

import java.util.ArrayList;
import java.util.List;

/** A row of photo thumbnails; a tap picks one, and when editable a last cell adds more. */
public class PhotoWall2 extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(PictureUnit unit, int position);

        void onAddClick();
    }

    private final List<PictureUnit> photos = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean editable = true;

    public PhotoWall2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPhotos(List<PictureUnit> units, boolean refresh) {
        if (refresh) {
            photos.clear();
        }
        if (units != null) {
            photos.addAll(units);
        }
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int size = ScreenUtils.dipToPx(getContext(), 64);
        for (int i = 0; i < photos.size(); i++) {
            final PictureUnit unit = photos.get(i);
            final int position = i;
            PaintView cell = new PaintView(getContext());
            cell.scaleType(ImageView.ScaleType.CENTER_CROP).placeHolder(R.drawable.place_holder_normal)
                    .resize(size, size)
                    .setUri(unit.localPath != null ? ImageUriUtils.toUri(unit.localPath) : ImageUriUtils.toUri(unit.url))
                    .load();
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(unit, position);
                    }
                }
            });
            addView(cell, cellParams(size));
        }
        if (editable) {
            TextView add = new TextView(getContext());
            add.setText("+");
            add.setGravity(Gravity.CENTER);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            addView(add, cellParams(size));
        }
    }

    private LayoutParams cellParams(int size) {
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = ScreenUtils.dipToPx(getContext(), 4);
        return params;
    }
}
