package com.welvavan.ui.game;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A game's page (extra "GAME_ID"), opened from lists and notifications. */
public class ResourceCuzAcitivity extends HTBaseActivity {
    private long gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.game_detail_title));
        gameId = getIntent().getLongExtra("GAME_ID", 0);
    }
}
