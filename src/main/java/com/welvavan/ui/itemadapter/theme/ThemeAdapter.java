/*
 * A grid adapter that lays the theme list out three cells per row, with cells past its end hidden.
 * Each cell's state label comes from the selected id, owned flags and price. setThemeData either
 * resets or appends both the themes and the obtained ids together. A tap hands the theme itself to
 * ThemeDetailActivity.
 */
package com.welvavan.ui.itemadapter.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.b;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.ui.theme.ThemeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme catalogue, three themes a row: each with its first picture, name and state (in use, owned, free
 * or its price). A tap opens the theme's page.
 */
public class ThemeAdapter extends BaseAdapter implements b {
    /**
     * Package-visible. Each row layout holds exactly these three cells.
     */
    static final int[] CELLS = {R.id.cell_0, R.id.cell_1, R.id.cell_2};

    private final Context context;
    private final List<ThemeStyle> themes = new ArrayList<>();
    /**
     * Obtained theme ids. Together with isuse == 1 they mark a theme as owned.
     */
    private final List<Integer> obtainedIds = new ArrayList<>();
    private int selectId;
    private int imageHeight;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    /** The theme in use. */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        notifyDataSetChanged();
    }

    /**
     * clear resets themes and obtained ids together. Otherwise both are appended, for paging. list
     * must not be null.
     */
    public void setThemeData(List<ThemeStyle> list, boolean clear, List<Integer> obtained) {
        if (clear) {
            themes.clear();
            obtainedIds.clear();
        }
        themes.addAll(list);
        if (obtained != null) {
            obtainedIds.addAll(obtained);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows by ceiling division. For example, 7 themes give (7 + 2) / 3 = 3 rows, the last with
        // one theme.
        return (themes.size() + CELLS.length - 1) / CELLS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's first theme only.
        return themes.get(position * CELLS.length);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_theme_row, parent, false);
        for (int i = 0; i < CELLS.length; i++) {
            int index = position * CELLS.length + i;
            // Past the end, null hides the cell while keeping the three-column layout.
            bindCell(row.findViewById(CELLS[i]), index < themes.size() ? themes.get(index) : null);
        }
        return row;
    }

    private void bindCell(View cell, final ThemeStyle theme) {
        cell.setVisibility(theme == null ? View.INVISIBLE : View.VISIBLE);
        if (theme == null) {
            return;
        }
        PaintView image = (PaintView) cell.findViewById(R.id.theme_image);
        if (imageHeight > 0) {
            // Only a positive height overrides the layout. It stays set on recycled cells.
            image.getLayoutParams().height = imageHeight;
        }
        // Uses the first picture, and only when there is one.
        if (!theme.imgList.isEmpty()) {
            image.setUri(Uri.parse(theme.imgList.get(0))).placeHolder(d.isDayMode()
                    ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).load();
        }
        TextView title = (TextView) cell.findViewById(R.id.theme_title);
        title.setText(theme.title);
        title.setTextColor(d.getColor(context, android.R.attr.textColorPrimary));
        TextView state = (TextView) cell.findViewById(R.id.theme_state);
        // Priority: in use, then owned (flag or obtained id), then free (model 0), then the price.
        // For example, an owned paid theme shows as owned, not its price.
        if (theme.id == selectId) {
            state.setText(R.string.theme_in_use);
        } else if (theme.isuse == 1 || obtainedIds.contains(theme.id)) {
            state.setText(R.string.theme_owned);
        } else if (theme.model == 0) {
            state.setText(R.string.theme_free);
        } else {
            // The price is formatted into the theme_integral string.
            state.setText(context.getString(R.string.theme_integral, theme.price));
        }
        state.setTextColor(d.getColor(context, R.attr.textColorSpaceStyleDetail));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole ThemeStyle travels as an intent extra for the detail page.
                context.startActivity(new Intent(context, ThemeDetailActivity.class)
                        .putExtra(ThemeDetailActivity.THEME_STYLE_EXTRA, theme));
            }
        });
    }

    @Override
    public void applyColorful(k setter) {
    }
}
