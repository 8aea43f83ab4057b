/*
 * Hosts ResourceSubscribeFragment in the shared fragment page under the subscriptions title.
 */
package com.welvavan.ui.game;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** The logged-in user's subscribed resources. */
public class ResourceSubscribeActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_page);
        setTitleText(getString(R.string.resource_subscribe_title));
        // Added only on first creation, as the fragment manager restores it after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ResourceSubscribeFragment()).commit();
        }
    }
}
