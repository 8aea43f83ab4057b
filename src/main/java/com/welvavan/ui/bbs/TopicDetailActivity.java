package com.welvavan.ui.bbs;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A topic (extra "postID"), opened from lists and notifications. */
public class TopicDetailActivity extends HTBaseActivity {
    /** Whether the tip that a video plays over the mobile network is still to show; playback clears it. */
    public static boolean showMobileNetworkTip = true;
    private long postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.topic_detail_title));
        postId = getIntent().getLongExtra("postID", 0);
    }
}
