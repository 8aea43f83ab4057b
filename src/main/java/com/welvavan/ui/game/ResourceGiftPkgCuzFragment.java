/*
 * Shows a pull-to-refresh list of gift packages for one game inside a host that scrolls it from
 * outside, and tints the list with colors from that game's detail. The game id comes from the
 * arguments on first creation and from saved state after recreation. A handler registered on the
 * event center takes gift lists, gift codes and game details and passes them to the adapter. The
 * view setup requests the gift list, builds the adapter, then reapplies any detail stored earlier,
 * because setGameDetail can run before the adapter exists.
 */
package com.welvavan.ui.game;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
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
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.itemadapter.game.GameGiftPkgAdapter;

/**
 * Lets the scrolling host query and drive the inner ListView through canScrollVertically and
 * scrollBy.
 */
public class ResourceGiftPkgCuzFragment extends ScrollableFragment {

    public static final String TAG = "ResourceGiftPkgCuzFragment";
    /**
     * Returned by getTitle as this page's title text.
     */
    public static final String TITLE = "礼包";

    private PullToRefreshListView refreshListView;

    private GameGiftPkgAdapter giftAdapter;

    private View loadingView;

    private long gameId;
    /**
     * Last detail given to setGameDetail, kept so onCreateView can apply its colors once the
     * adapter exists.
     */
    private GameDetail gameDetail;

    public static final String GAME_ID_KEY = "GAME_ID";

    /**
     * Puts the id in the arguments under GAME_ID_KEY, where onCreate reads it on first creation.
     */
    public static ResourceGiftPkgCuzFragment newInstance(long appId) {
        ResourceGiftPkgCuzFragment fragment = new ResourceGiftPkgCuzFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(GAME_ID_KEY, appId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each method is picked by the message number in its annotation; this instance is added in
     * onCreate and removed in onDestroy.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 556)
        public void onRecvGiftInfo(boolean succ, GiftsInfo info, String msg) {
            // Ends the pull spinner and hides the loading view on success and failure alike, so a
            // failed request does not leave the list stuck refreshing.
            refreshListView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            // On success the gift list goes to the adapter; on failure the game id is logged and
            // the message passed in is shown as a toast.
            if (succ) {
                giftAdapter.setData(info.giftlist, true);
            } else {
                Logger.w(TAG, "onRecvGiftInfo no recv, info = " + gameId);
                AppHelper.showToast(getActivity(), msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 557)
        public void onRecvGiftCode(boolean succ, String code) {
            // Clears the adapter's loading state before branching, whatever the outcome.
            giftAdapter.setLoading(false);
            if (succ) {
                // The adapter's dialog is opened first, then the received code is handed to it.
                giftAdapter.showDialog();
                giftAdapter.setGiftCode(code);
            } else {
                AppHelper.showToast(getActivity(), "领取失败,请重试！");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvGameDetail(boolean succ, GameDetail detail) {
            if (succ && detail != null && detail.gameinfo != null) {
                // The event can carry any game's detail, so only one whose appid equals gameId is
                // applied; with gameId 100 and appid 200 it is logged and dropped.
                if (detail.gameinfo.appid == gameId) {
                    setGameDetail(detail);
                } else {
                    Logger.e(TAG, "onRecvGameDetail gameid not match");
                }
            } else {
                Logger.e(TAG, "onRecvGameDetail no recv, detail = " + detail);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is non-null only after recreation, and then holds the id written by
        // onSaveInstanceState.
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
        // The loading view stays visible until the first gift-list answer hides it.
        loadingView.setVisibility(View.VISIBLE);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sends the same request; the answer's handler ends the refresh.
                loadGiftPackages();
            }
        });

        loadGiftPackages();

        giftAdapter = new GameGiftPkgAdapter(getActivity());

        refreshListView.setAdapter(giftAdapter);

        // Applies a detail that arrived before the view was built; a null detail is skipped inside
        // setGameDetail.
        setGameDetail(gameDetail);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads back.
        outState.putLong(GAME_ID_KEY, gameId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the add in onCreate so the handler stops receiving events once the fragment
        // is destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * All five color strings must pass isValidColor before any is parsed, so Color.parseColor only
     * sees accepted values; if one fails, nothing is applied and the adapter keeps its current
     * colors.
     */
    private void applyGameColors(GameDetail gameDetail) {
        if (!ColorUtils.isValidColor(gameDetail.gameinfo.backgroundColor) ||
                //主文字色值
                !ColorUtils.isValidColor(gameDetail.gameinfo.fontColor1st) ||
                //次文字色值
                !ColorUtils.isValidColor(gameDetail.gameinfo.fontColor2nd) ||
                //分割线色值
                !ColorUtils.isValidColor(gameDetail.gameinfo.separatorColor) ||
                !ColorUtils.isValidColor(gameDetail.gameinfo.backgroundColorQuote)) {
            Logger.e(TAG, "invalid color backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s)" +
                            " backgroundColorQuote(%s)", gameDetail.gameinfo.backgroundColor, gameDetail.gameinfo.fontColor1st,
                    gameDetail.gameinfo.fontColor2nd, gameDetail.gameinfo.separatorColor, gameDetail.gameinfo.backgroundColorQuote);
            return;
        }

        int colorBg = Color.parseColor(gameDetail.gameinfo.backgroundColor);
        int colorPrimary = Color.parseColor(gameDetail.gameinfo.fontColor1st);
        int colorSecondary = Color.parseColor(gameDetail.gameinfo.fontColor2nd);
        int colorSplit = Color.parseColor(gameDetail.gameinfo.separatorColor);

        int colorQuote = Color.parseColor(gameDetail.gameinfo.backgroundColorQuote);

        applyColors(colorBg, colorPrimary, colorSecondary, colorSplit, colorQuote);
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return TITLE;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // View.canScrollVertically exists from API 14; below that the list is reported as unable
        // to scroll in either direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return refreshListView != null && refreshListView.getRefreshableView() != null &&
                    refreshListView.getRefreshableView().canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public void scrollBy(int distance, long duration) {
        // Does nothing until onCreateView has set the list.
        if (refreshListView != null && refreshListView.getRefreshableView() != null) {
            // smoothScrollBy takes an int duration, so the long is cast.
            refreshListView.getRefreshableView().smoothScrollBy(distance, (int) duration);
        }
    }

    private void applyColors(int colorBackground, int colorPrimary, int colorSecondary, int colorSplit, int colorQuote) {
        if (giftAdapter != null) {
            giftAdapter.setColors(colorBackground, colorPrimary, colorSecondary, colorSplit, colorQuote);
        }
    }

    /**
     * Always stores the detail, but applies colors only when both detail and adapter exist;
     * otherwise onCreateView applies the stored one later.
     */
    public void setGameDetail(GameDetail data) {
        gameDetail = data;

        if (gameDetail != null && giftAdapter != null) {
            applyGameColors(data);
        }
    }

}
