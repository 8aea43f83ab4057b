/*
 * Shows a pull-to-refresh list of gift packages for one game, without the color theming or scroll
 * hooks of the variant above. The game id is read from the arguments on first creation and from
 * saved state after recreation. A handler registered on the event center passes gift lists and
 * gift codes to the adapter. Building the view sends the first gift request, and each pull sends
 * another.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.itemadapter.game.GameGiftPkgAdapter;

public class ResourceGiftPkgFragment extends BaseFragment {

    private static final String TAG = "ResourceGiftPkgFragment";

    private PullToRefreshListView refreshListView;

    private GameGiftPkgAdapter giftAdapter;

    private View loadingView;

    private long gameId;

    public static final String GAME_ID_KEY = "GAME_ID";

    /**
     * Stores the id in the arguments under GAME_ID_KEY, where onCreate reads it on first creation.
     */
    public static ResourceGiftPkgFragment newInstance(long appId) {
        ResourceGiftPkgFragment fragment = new ResourceGiftPkgFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(GAME_ID_KEY, appId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Methods are matched to events by the message number in their annotation; registration lasts
     * from onCreate to onDestroy.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 556)
        public void onRecvGiftInfo(boolean succ, GiftsInfo info, String msg) {
            // Stops the pull spinner and hides the loading view on both outcomes, so a failed
            // request never leaves the list refreshing.
            refreshListView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            // On success the gift list goes to the adapter; on failure the game id is logged and
            // the message passed in is toasted.
            if (succ) {
                giftAdapter.setData(info.giftlist, true);
            } else {
                Logger.w(TAG, "onRecvGiftInfo no recv, info = " + gameId);
                AppHelper.showToast(getActivity(), msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 557)
        public void onRecvGiftCode(boolean succ, String code) {
            // Loading state is cleared before branching; on success the dialog opens, then gets
            // the code.
            giftAdapter.setLoading(false);
            if (succ) {
                giftAdapter.showDialog();
                giftAdapter.setGiftCode(code);
            } else {
                AppHelper.showToast(getActivity(), "领取失败,请重试！");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null savedInstanceState means recreation, so the id comes from what
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(GAME_ID_KEY);
        } else {
            gameId = savedInstanceState.getLong(GAME_ID_KEY);
        }

        // Registered once per creation and removed in onDestroy, so the answers keep coming while the
        // screen is in the background and after it returns.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
    }

    private void loadGiftPackages() {
        HomeRecommendModule.getInstance().requestGiftInfo(gameId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_gift_package, container, false);

        refreshListView = (PullToRefreshListView) view.findViewById(AppResources.IdRes.listview_gift_package);
        loadingView = view.findViewById(AppResources.IdRes.tv_load);
        loadingView.setVisibility(View.VISIBLE);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull repeats the same request; the answer's handler ends the refresh.
                loadGiftPackages();
            }
        });

        loadGiftPackages();

        giftAdapter = new GameGiftPkgAdapter(getActivity());

        refreshListView.setAdapter(giftAdapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads back after recreation.
        outState.putLong(GAME_ID_KEY, gameId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the add in onCreate, ending event delivery when the fragment is destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }

}
