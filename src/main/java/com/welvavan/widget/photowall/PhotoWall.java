/*
 * Shows picture units in a grid whose adapter reads the shared units list directly; adding or
 * clearing a unit notifies the adapter so the grid redraws. Each cell is a square image view a
 * quarter of the screen wide that loads its unit's URL over a placeholder.
 */
package com.welvavan.widget.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;

import java.util.ArrayList;
import java.util.List;

/** A grid of a topic's pictures (units), read-only or with a cell that asks its host to add pictures. */
public class PhotoWall extends GridView {
    /** The host that opens the picture picker. */
    public interface OnSelectPageListener {
        void openSelectPage();
    }

    /** One picture of the wall. */
    public static class Unit {
        /**
         * Converted to an image URI whenever a cell binds this unit.
         */
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Read by position in the adapter; changes go through clearUnits and addUnit so that the
     * adapter hears of them.
     */
    private final List<Unit> units = new ArrayList<>();
    private boolean readOnly;
    private int photoCount;

    public PhotoWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new UnitAdapter());
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void clearUnits() {
        units.clear();
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void addUnit(Unit unit) {
        units.add(unit);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** How many pictures the wall is laid out for. */
    public void setPhotoCount(int count) {
        photoCount = count;
    }

    private class UnitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs, so an ID belongs to whichever unit sits at that position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are always the PaintViews made below, so the cast holds.
            PaintView view = (PaintView) convertView;
            if (view == null) {
                view = new PaintView(getContext());
                // A quarter of the screen width, so a 1080 px screen gives 270 px squares.
                int size = ScreenUtils.getScreenWidth(getContext()) / 4;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.scaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Rebinding on every call points a recycled cell at this position's unit.
            view.placeHolder(R.drawable.place_holder_normal).setUri(ImageUriUtils.toUri(units.get(position).url)).load();
            return view;
        }
    }
}
