package com.welvavan.ui.profile;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** The message centre (extra "msgCounts": the unread counts). */
public class MessageHistoryActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.message_center_title));

    }
}
