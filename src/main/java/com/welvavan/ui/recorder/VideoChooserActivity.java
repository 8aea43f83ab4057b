/*
 * Puts VideoChooserFragment into a container made in code, and passes on the result of request
 * 518.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseThemeActivity;

/** Hosts the device's videos; the pick goes to the trimmer, whose cut is handed back as result 265. */
public class VideoChooserActivity extends HTBaseThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment transaction find the container, which has no layout file.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Skipped on recreation, when the restored fragment is already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, VideoChooserFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the screen open.
        if (requestCode == 518 && resultCode == 519) {
            setResult(265, data);
            finish();
        }
    }
}
