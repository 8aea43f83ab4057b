package com.welvavan.widget.viewpager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;

/** The tabs of a ViewPager's pages, side by side: a tap shows the page, and the shown page's tab is bold. */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager pager;
    private int dividerColor;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes one tab per page of the pager's adapter, titled by its page titles. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                addView(divider, new LayoutParams(ScreenUtils.dipToPx(getContext(), 1), LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /** The colour of the lines between the tabs. */
    public void setDividerColor(int color) {
        dividerColor = color;
        for (int i = 1; i < getChildCount(); i += 2) {
            getChildAt(i).setBackgroundColor(color);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i += 2) {
            boolean selected = i / 2 == pager.getCurrentItem();
            ((TextView) getChildAt(i)).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) getChildAt(i)).setTextColor(d.getColor(getContext(),
                    selected ? R.attr.textColorGreen : android.R.attr.textColorSecondary));
            getChildAt(i).setSelected(selected);
        }
    }
}
