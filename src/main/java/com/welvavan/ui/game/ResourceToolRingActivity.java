/*
 * Activity built on ResourceListActivity that shows two pager tabs: the tool list fragment at
 * position 0 and the ring fragment at position 1. It supplies their adapter through
 * createPagerAdapter, sets the title and the tab divider color, and logs an analytics event each
 * time a page is selected.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.welvavan.Analytics;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseThemeFragment;
import com.simple.colorful.d;

public class ResourceToolRingActivity extends ResourceListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewPager and pagerTabs are only used after super.onCreate has run.
        super.onCreate(savedInstanceState);
        setTitleText("资源");
        pagerTabs.setDividerColor(d.getColor(this, R.attr.splitColor));
        setupPageListener();
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 logs the tool tab event, and any other position logs the ring tab
                // event.
                if (position == 0) {
                    Analytics.getInstance().logEvent("click_resource_page_tab_tool");
                } else {
                    Analytics.getInstance().logEvent("click_resource_page_tab_ring");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected PagerSelectedAdapter createPagerAdapter() {
        return new ResourceToolRingAdapter(getSupportFragmentManager());
    }

    private static class ResourceToolRingAdapter extends PagerSelectedAdapter {

        /**
         * getCount is the array length. A new page needs both a title here and a case in getItem.
         */
        private static final String[] pageTitles = {"工具", "铃声"};

        public ResourceToolRingAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public PagerFragment getItem(int position) {
            BaseThemeFragment fragment;
            // Every position other than 0 gets a new ResourceRingFragment.
            switch (position) {
                case 0:
                    fragment = ResourceToolFragment.newInstance();
                    break;
                default:
                    fragment = new ResourceRingFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
