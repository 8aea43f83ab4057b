/*
 * Fragment for the home resource tab: a pull-to-refresh list of game rows under a
 * GameRecommendTitle header, filled by asynchronous HomeRecommendModule requests. Handlers
 * registered with EventNotifyCenter in onCreate receive the replies, merge pages into
 * recommendInfo or newsGameInfo and push them to the current adapter. Infinite scrolling asks for
 * the next page at recommendInfo.start while recommendInfo.more is positive. Order, download and
 * install events only redraw the rows. The item adapter calls back through DownloadItemListener to
 * show the ready-download bar and a patch overlay, whose buttons send the typed text back to the
 * adapter.
 */
package com.welvavan.ui.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.Analytics;
import com.welvavan.HTApplication;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.news.AreaCheckInfo;
import com.welvavan.framework.NoopsycheEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.module.home.NewsGameInfo;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.TabBtnInfo;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.module.home.TabSlideInfo;
import com.welvavan.statistics.StatisticsEvents;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.news.NewsGameAdvAdapter;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.OpenNotifyGuideStore;
import com.welvavan.utils.PatchUtils;
import com.welvavan.utils.PreferenceHelper;
import com.simple.colorful.d;
import com.simple.colorful.a.a_2;
import com.simple.colorful.setter.k;

import java.util.ArrayList;
import java.util.List;

public class ResourceRecommendFragment extends BaseLoadingFragment implements
        AbstractGameDownloadItemAdapter.DownloadItemListener
{
    private static final String TAG = "ResourceRecommendFragment";

    /**
     * Used both as the request count and, in the reply handlers, as the threshold that separates a
     * first page (replace) from a later page (append).
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Bundle keys for onSaveInstanceState; the first three are the ones written there.
     */
    private static final String RECOMMEND_DATA_KEY = "RESOURCE_RECOMMEND_DATA";
    private static final String GAME_MENU_DATA_KEY = "RESOURCE_GAME_MENU_DATA";
    private static final String NEWS_GAME_DATA_KEY = "RESOURCE_NEWS_GAME_DATA";
    private static final String TAB_BUTTON_DATA_KEY = "RESOURCE_TAB_BUTTON_DATA";

    private PullToRefreshListView listView;
    private GameDownloadItemAdapter gameAdapter;
    private NewsGameAdvAdapter newsGameAdapter;
    private InfiniteScrollListener loadingHelper;
    private GameRecommendTitle gameRecommendTitle;

    /**
     * Latest successful replies; recommendInfo also holds the paging offset read by the
     * infinite-scroll callback.
     */
    private TabSlideInfo tabSlideInfo;
    private ResourceInfo recommendInfo;
    private NewsGameInfo newsGameInfo;
    private TabBtnInfo tabBtnInfo;

    public static ResourceRecommendFragment newInstance()
    {
        return new ResourceRecommendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "resource recommend create");
        EventNotifyCenter.add(ModuleEvents.class, resourceCallback);
        EventNotifyCenter.add(OrderEvents.class, orderCallback);
        EventNotifyCenter.add(NoopsycheEvents.class, downloadCallback);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(resourceCallback);
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(downloadCallback);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.include_resource_game_recommend, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        // The adapter is set up before any reply can arrive, since the reply handlers drop results
        // while gameAdapter is null.
        listView.getRefreshableView().setSelector(R.color.transparent);
        gameAdapter = new GameDownloadItemAdapter(this.getActivity(), Analytics.HOME_PAGE);
        gameAdapter.setStatisticsParams("home", "", "", "", "");
        gameAdapter.setDownloadItemListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
                HomeRecommendModule.getInstance().requestTabBtnInfo();
            }
        });

        gameRecommendTitle = new GameRecommendTitle(getActivity());
        // The header is added before setAdapter because older Android ListView versions reject
        // addHeaderView after an adapter is set.
        listView.getRefreshableView().addHeaderView(gameRecommendTitle);
        listView.setAdapter(gameAdapter);

        loadingHelper = new InfiniteScrollListener(listView.getRefreshableView());
        loadingHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {

            @Override
            public void onLoadMore()
            {
                int start = recommendInfo == null ? 0 : recommendInfo.start;
                HomeRecommendModule.getInstance()
                        .requestResourceList(start, PAGE_SIZE);
                Analytics.getInstance().logEvent(StatisticsEvents.HOME_RESOURCE_TAB);
            }

            @Override
            public boolean canLoadMore()
            {
                if (recommendInfo == null) {
                    loadingHelper.onLoadComplete();
                    return false;
                }
                return recommendInfo.more > 0;
            }
        });

        listView.setOnScrollListener(loadingHelper);

        // The ready-download bar starts hidden; setReadyDownloadVisible later toggles it.
        readyDownloadLayout = view.findViewById(R.id.rly_readyDownload);
        readyDownloadLayout.setVisibility(View.GONE);
        patchLayout = view.findViewById(R.id.rly_patch);
        patchImage = (PaintView) view.findViewById(R.id.iv_patch);
        patchEditText = (EditText) view.findViewById(R.id.tv_patch);
        patchButton = (Button) view.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);
        // One listener serves all three patch views and tells them apart by view id.
        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        loadData();
        showLoading();

        return view;
    }

    private void loadData()
    {
        HomeRecommendModule.getInstance().requestRecommendList();
        HomeRecommendModule.getInstance().requestGameMenu();
        Analytics.getInstance().logEvent(StatisticsEvents.HOME_RESOURCE_TAB);
        HomeRecommendModule.getInstance().requestNewsGame();
        // The "floor_xiaomi" channel skips the first resource page here; onReload requests it by
        // page for that channel instead.
        if (!HTApplication.getChannel().equals("floor_xiaomi")) {
            HomeRecommendModule.getInstance().requestResourceList(0, PAGE_SIZE);
        }

        // The virus hint is fetched only when the tip flag is not set and no hint is stored yet;
        // onRecvHintVirusInfo stores a successful reply, so later loads skip the request.
        if (!PreferenceHelper.getInstance().getBoolean("show_hint_virus_tip", false)
                && OpenNotifyGuideStore.getInstance().getHintVirus() == null) {
            HomeModule.requestHintVirus();
        }
    }

    private void switchAdapter(boolean isFindGame)
    {
        if (isFindGame) {
            if (newsGameAdapter == null) {
                newsGameAdapter = new NewsGameAdvAdapter(getActivity());
            }
            listView.setAdapter(newsGameAdapter);
        }
        else {
            if (gameAdapter == null) {
                gameAdapter = new GameDownloadItemAdapter(this.getActivity(), Analytics.HOME_PAGE);
                gameAdapter.setStatisticsParams("home", "", "", "", "");
                gameAdapter.setDownloadItemListener(this);
            }
            listView.setAdapter(gameAdapter);
        }
    }

    private boolean isFindGameEnabled()
    {
        int findGameOpen = HTApplication.getFindGameSwitch();
        Logger.i(TAG, "server findGame = " + findGameOpen);
        if (findGameOpen == 0) {
            return false;
        }

        boolean isLogin = UserManager.getInstance().isLogin();
        Logger.i(TAG, "isLogin:" + isLogin);
        if (!isLogin) {
            return false;
        }
        boolean isFindGame = AppSettings.getInstance().isFindGame();
        Logger.i(TAG, "user findGame = " + isFindGame);
        if (!isFindGame) {
            return false;
        }

        return true;
    }

    private List<TabBtnItem> getVisibleTabBtns()
    {
        List<TabBtnItem> tabs = new ArrayList<TabBtnItem>();
        if (!CollectionUtils.isEmpty(tabBtnInfo.btnlist)) {
            for (TabBtnItem tab : tabBtnInfo.btnlist) {
                if (isFindGameEnabled()) {
                    if (tab.tabid != 5) {
                        tabs.add(tab);
                    }
                }
                else {
                    tabs.add(tab);
                }
            }
        }
        else {
            tabs = tabBtnInfo.btnlist;
        }

        return tabs;
    }

    private void reload()
    {
        HomeRecommendModule.getInstance().requestRecommendList();
        HomeRecommendModule.getInstance().requestGameMenu();
        HomeRecommendModule.getInstance().requestResourceList(0, PAGE_SIZE);
        Analytics.getInstance().logEvent(StatisticsEvents.HOME_RESOURCE_TAB);
    }

    @Override
    protected void onReload()
    {
        super.onReload();
        loadData();
        if (HTApplication.getChannel().equals("floor_xiaomi")) {
            HomeRecommendModule.getInstance().requestResourceListByPage(0, PAGE_SIZE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RECOMMEND_DATA_KEY, recommendInfo);
        outState.putParcelable(NEWS_GAME_DATA_KEY, newsGameInfo);
        outState.putParcelable(GAME_MENU_DATA_KEY, tabSlideInfo);
    }

    private void updateMovieTabStat(List<TabBtnItem> tabs)
    {
        boolean enableMovie = false;
        if (!CollectionUtils.isEmpty(tabs)) {
            for (TabBtnItem tab : tabs) {
                if (tab.tabid == 6) {
                    enableMovie = true;
                }
            }
        }
        Logger.v(TAG, "Get movie " + enableMovie);

        if (enableMovie) {
            Analytics.getInstance().logEvent("home_movie_tab_yes");
        }
        else {
            Analytics.getInstance().logEvent("home_movie_tab_no");
        }
    }

    private CallbackHandler resourceCallback = new CallbackHandler() {
        @MessageHandler(message = 533)
        public void onRecvResourceInfo(boolean succ, ResourceInfo result)
        {
            // Called first so the pull-to-refresh spinner stops on both success and failure.
            listView.onRefreshComplete();
            if (!succ || gameAdapter == null || result == null || !result.isSucc()) {
                // A failure with no content yet shows the full failure page; once content is
                // showing, a toast keeps the existing list visible.
                loadingHelper.onLoadFailed();
                if (getLoadingState() != LoadingState.CONTENT) {
                    showLoadFailed();
                }
                else {
                    AppHelper.showToast(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
                return;
            }

            loadingHelper.onLoadComplete();
            if (getLoadingState() != LoadingState.CONTENT) {
                showContent();
            }

            // A later page is appended to the data already loaded
            if (result.start > PAGE_SIZE) {
                recommendInfo.start = result.start;
                recommendInfo.more = result.more;
                recommendInfo.gameapps.addAll(result.gameapps);
            }
            else {
                recommendInfo = result;
            }

            // The news recommendations are passed to the adapter only when the reply carried them.
            if (recommendInfo.newsRecommend != null) {
                gameAdapter.setData(recommendInfo.gameapps, recommendInfo.postList,
                        recommendInfo.newsRecommend.list, true);
            }
            else {
                gameAdapter.setData(recommendInfo.gameapps, recommendInfo.postList, true);
            }
        }

        @MessageHandler(message = 1034)
        public void onRecvNewsGameInfo(boolean succ, NewsGameInfo result)
        {
            listView.onRefreshComplete();
            // newsGameAdapter is created only by switchAdapter(true); until then the news list is
            // not shown and its reply is not for this screen.
            if (newsGameAdapter == null) {
                return;
            }
            if (!succ) {
                loadingHelper.onLoadFailed();
                if (getLoadingState() != LoadingState.CONTENT) {
                    showLoadFailed();
                }
                else {
                    AppHelper.showToast(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
                return;
            }

            loadingHelper.onLoadComplete();
            if (getLoadingState() != LoadingState.CONTENT) {
                showContent();
            }
            // A later page is appended to the data already loaded
            if (result.start > PAGE_SIZE) {
                // Append path: keeps the adverts of the stored info and adds only the new list
                // items.
                newsGameInfo.start = result.start;
                newsGameInfo.more = result.more;
                newsGameInfo.list.addAll(result.list);
            }
            else {
                newsGameInfo = result;
            }
            newsGameAdapter.setData(newsGameInfo.adverts, newsGameInfo.list, true);

        }

        @MessageHandler(message = 1037)
        public void onFindGameToggle(boolean isFindGame)
        {
        }

        @MessageHandler(message = 579)
        public void onRecvTabSlideInfo(TabSlideInfo result)
        {
            loadingHelper.onLoadComplete();
            listView.onRefreshComplete();
            if (result != null && result.isSucc()) {
                tabSlideInfo = result;
                gameRecommendTitle.setSlideList(tabSlideInfo.getSlidelist());
            }
            else if (getLoadingState() != LoadingState.CONTENT) {
                showLoadFailed();
            }
        }

        @MessageHandler(message = 769)
        public void onRecvTabBtnInfo(TabBtnInfo result)
        {
            loadingHelper.onLoadComplete();
            listView.onRefreshComplete();
            if (result != null && result.isSucc()) {
                tabBtnInfo = result;
                gameRecommendTitle.setBtnList(tabBtnInfo.btnlist);
                updateMovieTabStat(tabBtnInfo.btnlist);
            }
        }

        @MessageHandler(message = 1540)
        public void onRecvHintVirusInfo(boolean isSuccess, HintVirus hint)
        {
            if (isSuccess && hint != null) {
                OpenNotifyGuideStore.getInstance().save(hint);
            }
        }

        @MessageHandler(message = 1040)
        public void onRecvAreaCheckInfo(boolean success, AreaCheckInfo info)
        {
            if (success && info != null) {
                gameRecommendTitle.setAreaFlag(info.getFlag());
                gameAdapter.setAreaFlag(info.getFlag());
            }
        }

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Download-wide notifications only redraw the rows.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every order and task event below just redraws the list; the null checks cover events that
     * arrive between onCreate and onCreateView.
     */
    private CallbackHandler orderCallback = new CallbackHandler() {
        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 517)
        public void onOrderCancel(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 518)
        public void onOrderFinish(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 515)
        public void onOrderErr(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 3858)
        public void onRefresh()
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 256)
        public void onTaskPrepare(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String url)
        {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void setReadyDownloadVisible(boolean visible)
    {
        if (readyDownloadLayout != null) {
            readyDownloadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Held from showPatch until the user submits, so the click listener can pass them back to the
     * adapter.
     */
    private PatchUtils.PatchInfo patchInfo;
    private String patchCode;
    private View readyDownloadLayout;
    private View patchLayout;
    private PaintView patchImage;
    private EditText patchEditText;
    private Button patchButton;
    private Button patchCancelButton;

    private View.OnClickListener patchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // Tapping the image asks the adapter to refresh the patch for the same patchInfo; the
            // overlay stays open.
            if (view.getId() == R.id.iv_patch) {
                gameAdapter.refreshPatch(patchInfo);
            }
            else if (view.getId() == R.id.btn_patch) {
                // Submits the typed text with the stored info and code, then hides the overlay.
                String patchText = patchEditText.getText().toString();
                gameAdapter.submitPatch(patchInfo, patchText, patchCode);
                patchLayout.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.btn_patchcancle) {
                // Cancel only hides the overlay; patchInfo and patchCode are cleared only by
                // showPatch with show false.
                patchLayout.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void showPatch(PatchUtils.PatchInfo patch, String imgUrl, String code, boolean show)
    {
        if (!show) {
            patchInfo = null;
            patchCode = null;
            patchLayout.setVisibility(View.GONE);
            return;
        }

        patchInfo = patch;
        patchCode = code;
        patchLayout.setVisibility(View.VISIBLE);
        // Loads the image from imgUrl with a placeholder picked by the isDayMode result.
        patchImage
                .setUri(Uri.parse(imgUrl))
                .placeHolder(
                        d.isDayMode() ? R.drawable.place_holder_normal
                                : R.drawable.place_holder_night_normal).load();
    }

    @Override
    protected void applyTheme(a_2 builder)
    {
        super.applyTheme(builder);
        // Skipped until onCreateView has assigned both the list and its adapter.
        if (gameAdapter != null && listView != null) {
            k setter = new k(listView.getRefreshableView());
            setter.a(gameAdapter);
            builder.a(setter);
        }
        builder.ch(R.id.split_top, R.attr.splitColorDim)
                .q(gameRecommendTitle.findViewById(R.id.btn_movie), R.attr.backgroundButtonMovie)
                .q(gameRecommendTitle.findViewById(R.id.btn_game), R.attr.backgroundButtonGame)
                .q(gameRecommendTitle.findViewById(R.id.btn_resource), R.attr.backgroundButtonRes)
                .q(gameRecommendTitle.findViewById(R.id.btn_digest), R.attr.backgroundButtonDigest)
                .cj(R.id.tv_home_movie, R.attr.textColorTitleBarWhite)
                .cj(R.id.tv_home_game, R.attr.textColorTitleBarWhite)
                .cj(R.id.tv_home_Res, R.attr.textColorTitleBarWhite)
                .cj(R.id.tv_home_digest, R.attr.textColorTitleBarWhite)
                .ch(R.id.view_divider, R.attr.splitColorDim)
                .ch(R.id.block_split_top, R.attr.splitColor)
                .ch(R.id.block_split_bottom, R.attr.splitColor);
    }

    @Override
    protected void onThemeChanged(int theme)
    {
        super.onThemeChanged(theme);
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
        if (newsGameAdapter != null) {
            newsGameAdapter.notifyDataSetChanged();
        }
        if (tabBtnInfo != null) {
            gameRecommendTitle.setBtnList(tabBtnInfo.btnlist);
            gameRecommendTitle.refreshTitle();
        }
    }
}
