package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.module.home.HomeModule;
import com.welvavan.ui.base.HomePageFragment;
import com.welvavan.utils.AppSettings;

/** The home screen's discovery page; its tab's red dot shows until the page has been seen, or while it has news. */
public class DiscoveryFragment extends HomePageFragment {
    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeModule.fetchRedPoint();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_discovery));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            AppSettings.getInstance().setRedDotHidden(true);
        }
    }
}
