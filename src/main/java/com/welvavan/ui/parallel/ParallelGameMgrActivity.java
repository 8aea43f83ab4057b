package com.welvavan.ui.parallel;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** The games installed in the virtual space (extra "title"). */
public class ParallelGameMgrActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.parallel_game_mgr_title));
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitleText(title);
        }
    }
}
