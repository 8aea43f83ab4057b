package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HomePageFragment;

/** The home screen's forum page. */
public class BbsFragment extends HomePageFragment {
    public static BbsFragment newInstance() {
        return new BbsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_forum));
    }
}
