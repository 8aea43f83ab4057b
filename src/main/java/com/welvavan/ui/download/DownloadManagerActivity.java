package com.welvavan.ui.download;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** The download manager (extras "tab" and "fromNotification"). */
public class DownloadManagerActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.download_manager_title));

    }
}
