package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HomePageFragment;

/** The home screen's discovery page. */
public class DiscoveryFragment extends HomePageFragment {
    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_discovery));
    }
}
