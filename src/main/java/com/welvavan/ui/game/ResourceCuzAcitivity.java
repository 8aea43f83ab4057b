/*
 * Requests the game's detail through AreaModule and waits for the reply on the ModuleEvents
 * callback. The pager holds one gift-package tab. gameDetail is kept so a tab fragment built after
 * the reply still gets it, and a fragment already built is updated when the reply arrives. The
 * callback is registered before the request and removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.AreaModule;
import com.welvavan.module.area.GameDetail;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * A game's page (extra "GAME_ID"), opened from lists and notifications: its name, size and version, and its
 * gift packages as the "礼包" tab, in the game's colours.
 */
public class ResourceCuzAcitivity extends HTBaseActivity {
    private long gameId;
    private GameDetail gameDetail;
    private ResourceGiftPkgCuzFragment giftFragment;

    /**
     * Event handler; a matching reply updates the title, the size and version text, and the gift
     * tab.
     */
    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvGameDetail(boolean succ, GameDetail detail) {
            // Any failure, including a reply without gameinfo, only shows a toast and leaves the
            // screen as it was.
            if (!succ || detail == null || detail.gameinfo == null) {
                AppHelper.showToast(ResourceCuzAcitivity.this, getString(R.string.game_load_failed));
                return;
            }
            GameInfo game = detail.gameinfo;
            // Replies for other games, such as one requested by another open game page, are
            // ignored.
            if (game.appid != gameId) {
                return;
            }
            gameDetail = detail;
            if (giftFragment != null) {
                giftFragment.setGameDetail(detail);
            }
            setTitleText(game.apptitle);
            ((TextView) findViewById(R.id.tv_content)).setText(
                    getString(R.string.game_size_version, game.appsize, game.appversion));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_page);
        setTitleText(getString(R.string.game_detail_title));
        gameId = getIntent().getLongExtra("GAME_ID", 0);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // Each call builds a new fragment and keeps the latest in giftFragment. The
                // fragment gets gameDetail, which is null until the reply arrives.
                giftFragment = ResourceGiftPkgCuzFragment.newInstance(gameId);
                giftFragment.setGameDetail(gameDetail);
                return giftFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ResourceGiftPkgCuzFragment.TITLE;
            }

            @Override
            public int getCount() {
                // There is one page only, so position is never used.
                return 1;
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.pager_tabs)).setViewPager(pager);
        // Registered before the request, so the reply cannot arrive while no listener is in place.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        AreaModule.requestGameDetail(gameId);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }
}
