package com.welvavan.ui.profile;

import android.os.Bundle;

import com.welvavan.ui.base.HTBaseActivity;

/** The space backgrounds' page (the presets with the album and camera cells). */
public class SpaceStyleActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvavan.bbs.R.layout.activity_fragment_page);
        setTitleText("空间背景");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.welvavan.bbs.R.id.fragment_container, new SpaceRecommendFragment()).commit();
        }
    }
}
