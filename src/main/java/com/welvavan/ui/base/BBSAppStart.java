/*
 * Sets the title text and runs the two start-up calls at once. After a fixed delay it opens
 * HomeActivity and finishes itself. If the screen is destroyed first, the delayed task is dropped.
 */
package com.welvavan.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.welvavan.AppPaths;
import com.welvavan.StartupGuard;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.HomeActivity;

/** The start-up screen: shows the app's name (extra "title"), prepares the app's folders, then opens home. */
public class BBSAppStart extends BaseActivity {
    /**
     * 1500 ms keeps the screen up for about 1.5 seconds.
     */
    private static final long SHOW_MS = 1500;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_app_name)).setText(title != null ? title : getString(R.string.app_name));

        // Called only for its effect; the returned value is not used.
        AppPaths.getDownloadDir();
        StartupGuard.setStartupDone();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BBSAppStart.this, HomeActivity.class);
                // If HomeActivity is already in the task, the screens above it close and that
                // instance gets the intent instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing keeps Back from returning to this screen.
                finish();
            }
        }, SHOW_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending task so a screen closed early does not still open home.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
