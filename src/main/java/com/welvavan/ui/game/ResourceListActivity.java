/*
 * Base for tabbed resource screens. onCreate inflates the shared layout, asks the subclass for the
 * pager adapter and binds the tab strip to the pager.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/** A screen of resource lists: tabs over the pages its subclass gives. */
public abstract class ResourceListActivity extends HTBaseActivity {
    protected PagerSlidingTabStrip pagerTabs;
    protected ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        pagerTabs = (PagerSlidingTabStrip) findViewById(R.id.pager_tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // createPagerAdapter runs inside super.onCreate, before a subclass's own onCreate body, so
        // it must not depend on fields that body sets.
        viewPager.setAdapter(createPagerAdapter());
        // The adapter has to be set before this call, because the strip reads its pages from the
        // pager.
        pagerTabs.setViewPager(viewPager);
    }

    protected abstract PagerSelectedAdapter createPagerAdapter();
}
