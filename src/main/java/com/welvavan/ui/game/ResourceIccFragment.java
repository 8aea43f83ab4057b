/*
 * Reuses the home page frame but hides its list and puts ResourceRecommendFragment into
 * page_content instead, under the games tab title.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HomePageFragment;

/** The game-centre build's first home page: the recommended resources under its title. */
public class ResourceIccFragment extends HomePageFragment {
    public static ResourceIccFragment newInstance() {
        return new ResourceIccFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setVisibility(View.GONE);
        // Only on first creation, since the child fragment manager restores the child after the
        // fragment is recreated.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.page_content, ResourceRecommendFragment.newInstance()).commit();
        }
        setPageTitle(getString(R.string.home_tab_games));
    }
}
