package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HomePageFragment;

/** The home screen's resource page. */
public class ResourceFragment extends HomePageFragment {
    public static ResourceFragment newInstance() {
        return new ResourceFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_resource));
    }
}
