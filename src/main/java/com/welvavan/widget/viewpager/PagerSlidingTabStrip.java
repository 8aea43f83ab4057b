/*
 * Builds one tab per page of a ViewPager and keeps the tabs' look in step with the current page.
 * The child views alternate between tabs and 1dp divider views, so page i's tab is always child 2i
 * and the dividers sit at odd indexes; updateTabs, setDividerColor and onDraw all rely on this
 * layout. Styling setters should be called before setViewPager, because the tabs read padding,
 * size and expand settings only when they are built. A page change triggers updateTabs, which
 * restyles the tabs and redraws the underline and the indicator under the current tab.
 */
package com.welvavan.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.PagerSlidingIndicator;

/**
 * The tabs of a ViewPager's pages, side by side: a tap shows the page, and the shown page's tab is bold, drawn in
 * the selected colour of its text colours, with the indicator line under it; a line runs under all the tabs.
 */
public class PagerSlidingTabStrip extends PagerSlidingIndicator {
    /**
     * A paint shared by the underline and indicator drawing, with its colour reset before each
     * rectangle.
     */
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    private TextSizeProvider textSizeProvider;
    private int dividerColor;
    private int textSize;
    /**
     * A colour resource id resolved every time the tabs update, where 0 means none was set.
     */
    private int textColorRes;
    /**
     * Already a resolved colour, unlike textColorRes.
     */
    private int indicatorColor;
    private int indicatorHeight;
    private boolean indicatorFitText;
    private int underlineColor;
    private int underlineHeight;
    private int tabPadding;
    /**
     * True by default, so tabs share the width by weight unless told otherwise.
     */
    private boolean shouldExpand = true;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A layout that is marked as drawing nothing skips onDraw, which would leave the underline
        // and indicator undrawn.
        setWillNotDraw(false);
    }

    /** Makes one tab per page of the pager's adapter, titled by its page titles. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Tab styling follows every page change, whether it comes from a swipe or a tap.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        // A listener set later than this call is not added to the pager.
        if (pageChangeListener != null) {
            pager.addOnPageChangeListener(pageChangeListener);
        }
        // Tabs are rebuilt from scratch, so calling this again with a changed adapter replaces the
        // old tabs.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A divider goes before every tab except the first, which places tabs at even child
            // indexes.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                addView(divider, new LayoutParams(ScreenUtils.dipToPx(getContext(), 1), LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // A size provider wins over the fixed size, and a size of 0 or less leaves the
            // TextView's default size.
            int size = textSizeProvider != null ? textSizeProvider.getTextSize() : textSize;
            if (size > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        // The click listener hears about the tap before the page changes.
                        tabClickListener.onTabClick(position);
                    }
                    pager.setCurrentItem(position);
                }
            });
            // With zero width and weight 1, the tabs split the width evenly; otherwise each tab
            // wraps its title.
            addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Styles the tabs for the pager's current page right away, since onPageSelected fires only
        // on a later change.
        updateTabs();
    }

    /** The colour of the lines between the tabs. */
    public void setDividerColor(int color) {
        dividerColor = color;
        // Dividers are the odd children, so stepping by two from 1 visits only them.
        for (int i = 1; i < getChildCount(); i += 2) {
            getChildAt(i).setBackgroundColor(color);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** The tabs' text size in pixels. */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextSizeProvider(TextSizeProvider provider) {
        textSizeProvider = provider;
    }

    /** Whether the tabs share the width equally; else each is as wide as its title. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
    }

    /** The tabs' text colours (a colour list with a selected state). */
    public void setTextColorResource(int colorRes) {
        textColorRes = colorRes;
        // Before a pager is set there are no tabs to restyle, and updateTabs would fail on the
        // null pager.
        if (pager != null) {
            updateTabs();
        }
    }

    public void setIndicatorColorResource(int colorRes) {
        // Resolved now and stored as a colour, then redrawn.
        indicatorColor = getResources().getColor(colorRes, getContext().getTheme());
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
    }

    /** Whether the indicator is as wide as the selected tab's title; else as wide as the tab. */
    public void setIndicatorFitText(boolean fitText) {
        indicatorFitText = fitText;
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
    }

    private void updateTabs() {
        // Tabs are at even indexes, so i / 2 is the page number. For example, child 4 is page 2.
        for (int i = 0; i < getChildCount(); i += 2) {
            boolean selected = i / 2 == pager.getCurrentItem();
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // The colour resource is applied to every tab, and the selected state set below picks
            // its colour. Without a resource, selected and unselected tabs take colours from
            // different theme attributes.
            if (textColorRes != 0) {
                tab.setTextColor(getResources().getColorStateList(textColorRes, getContext().getTheme()));
            } else {
                tab.setTextColor(d.getColor(getContext(),
                        selected ? R.attr.textColorGreen : android.R.attr.textColorSecondary));
            }
            // Sets the selected state that a colour state list, as well as any state-based
            // background, reacts to.
            tab.setSelected(selected);
        }
        // The indicator moves to the new tab on the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The underline is drawn first so the indicator, at the same bottom edge, is painted over
        // it.
        paint.setColor(underlineColor);
        canvas.drawRect(0, getHeight() - underlineHeight, getWidth(), getHeight(), paint);
        // The current page's tab sits at child index page × 2. The instanceof check also skips
        // drawing when there is no pager or no such child.
        View tab = pager == null ? null : getChildAt(pager.getCurrentItem() * 2);
        if (tab instanceof TextView && indicatorHeight > 0) {
            float left = tab.getLeft();
            float right = tab.getRight();
            if (indicatorFitText) {
                float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
                // Centres a text-wide bar in the tab. For example, a tab from 100 to 300 with text
                // 80 wide gives a bar from 160 to 240.
                left = (tab.getLeft() + tab.getRight() - textWidth) / 2;
                right = left + textWidth;
            }
            paint.setColor(indicatorColor);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
