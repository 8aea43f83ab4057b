package com.welvavan.ui.area.news;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A news item (extra "NEWS_ID"). */
public class NewsDetailActivity extends HTBaseActivity {
    private long newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.news_detail_title));
        newsId = getIntent().getLongExtra("NEWS_ID", 0);
    }
}
