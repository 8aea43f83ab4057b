/*
 * Stand-in for the Colorful theme library's view setter: keeps a list's rows (through their themeable
 * adapters) and chosen child views in step with the day/night mode. Added to a builder with a_2.a(c).
 */
package com.simple.colorful.setter;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.simple.colorful.a.a_2;
import com.simple.colorful.b;
import com.simple.colorful.c;

import java.util.ArrayList;
import java.util.List;

public class k implements c {
    private final View view;
    private final List<b> adapters = new ArrayList<>();
    private final List<int[]> childBackgrounds = new ArrayList<>();

    public k(View view) {
        this.view = view;
    }

    /** An adapter whose rows are bound again after a mode change. */
    public k a(b adapter) {
        adapters.add(adapter);
        return this;
    }

    /** The background colour of the view's child with this id, from a theme attribute. */
    public k setChildBackgroundColor(int childId, int attr) {
        childBackgrounds.add(new int[]{childId, attr});
        return this;
    }

    @Override
    public a_2 b(a_2 builder) {
        return builder;
    }

    @Override
    public void NY() {
        for (int[] rule : childBackgrounds) {
            View child = view.findViewById(rule[0]);
            if (child != null) {
                TypedArray values = child.getContext().obtainStyledAttributes(new int[]{rule[1]});
                child.setBackgroundColor(values.getColor(0, 0));
                values.recycle();
            }
        }
        for (b adapter : adapters) {
            adapter.applyColorful(this);
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
