/*
 * Hosts ResourceGiftPkgFragment for the game id from the intent, falling back to 0 when the extra
 * is absent.
 */
package com.welvavan.ui.game;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A game's gift packages (extra "GAME_ID") in the plain list, with the list's own colours. */
public class GiftPackageActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_page);
        setTitleText(getString(R.string.resource_gift_title));
        // Only on first creation; after a restore the fragment manager brings the fragment back,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    ResourceGiftPkgFragment.newInstance(getIntent().getLongExtra("GAME_ID", 0))).commit();
        }
    }
}
