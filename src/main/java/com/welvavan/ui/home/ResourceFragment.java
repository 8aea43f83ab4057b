/*
 * Hides the list inherited from the page base and shows the recommended-resources child fragment
 * in its place, under the resource tab title.
 */
package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HomePageFragment;
import com.welvavan.ui.game.ResourceRecommendFragment;

/** The home screen's resource page: the recommended resources under its title. */
public class ResourceFragment extends HomePageFragment {
    public static ResourceFragment newInstance() {
        return new ResourceFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setVisibility(View.GONE);
        // Only on a fresh start: after a recreation the child fragment manager restores the child
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.page_content, ResourceRecommendFragment.newInstance()).commit();
        }
        setPageTitle(getString(R.string.home_tab_resource));
    }
}
