/*
 * Builds a fixed list page whose rows come from a string array and each open one screen of
 * ROW_SCREENS by position, with the game id passed as "GAME_ID". The id arrives asynchronously:
 * onViewCreated registers the callback, then asks the home recommend module for the tab buttons,
 * and the handler keeps the app id of the button whose tab id is 1. The registration lives as long
 * as the view and is removed in onDestroyView. Separately, creating the fragment fetches the red
 * point, and becoming visible marks the red dot hidden in the settings.
 */
package com.welvavan.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.module.home.TabBtnInfo;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.ui.area.detail.AreaRecommendActivity;
import com.welvavan.ui.area.detail.AreaSpecActivity;
import com.welvavan.ui.area.news.NewsListActivity;
import com.welvavan.ui.base.HomePageFragment;
import com.welvavan.ui.game.GiftPackageActivity;
import com.welvavan.ui.theme.ThemeDressActivity;
import com.welvavan.utils.AppSettings;

/**
 * The home screen's discovery page; its tab's red dot shows until the page has been seen, or while it has news. Its
 * rows open the dress-up, the news, and the area, specials and gifts of the game that the resource tab's games
 * button names.
 */
public class DiscoveryFragment extends HomePageFragment {
    /**
     * Indexed by list position, so its order must match the rows of R.array.discovery_rows; for
     * example position 2 opens AreaRecommendActivity.
     */
    private static final Class<?>[] ROW_SCREENS = {ThemeDressActivity.class, NewsListActivity.class,
            AreaRecommendActivity.class, AreaSpecActivity.class, GiftPackageActivity.class};
    /**
     * Zero until a tab button reply arrives, so a row tapped before then passes 0.
     */
    private long gameId;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 769)
        public void onRecvTabBtnInfo(TabBtnInfo info) {
            if (info == null || !info.isSucc()) {
                return;
            }
            // There is no break, so if several buttons have tab id 1, the last one's app id is the
            // one kept.
            for (TabBtnItem item : info.btnlist) {
                if (item.tabid == 1) {
                    gameId = item.appid;
                }
            }
        }
    };

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeModule.fetchRedPoint();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_discovery));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_text_row,
                getResources().getStringArray(R.array.discovery_rows)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                startActivity(new Intent(getActivity(), ROW_SCREENS[position]).putExtra("GAME_ID", gameId));
            }
        });
        // Registered before the request is sent, so the reply cannot arrive before the handler is
        // listening.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        HomeRecommendModule.getInstance().requestTabBtnInfo();
    }

    @Override
    public void onDestroyView() {
        EventNotifyCenter.remove(callback);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set while the fragment is not attached; only an attached page that is
        // visible counts as seen.
        if (isVisibleToUser && getActivity() != null) {
            AppSettings.getInstance().setRedDotHidden(true);
        }
    }
}
