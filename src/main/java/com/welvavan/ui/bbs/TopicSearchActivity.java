/*
 * Runs a keyword search over forum topics, either across the whole forum or inside one category
 * when the local flag is set, and shows results in a paged pull-to-refresh list or, when nothing
 * has been searched yet, a list of past keywords. onCreate reads the extras, registers
 * callbackHandler, builds views, title bar and listeners, then may start a first request. Requests
 * go out through TopicRequestManager and come back later as messages to callbackHandler, which
 * drops replies meant for another mode or category and merges each page into topicData and the
 * adapter. The fields searchWord, topicData.start and topicData.more are shared by the search box,
 * pull-to-refresh, the infinite scroll callbacks and retry, and headerContainer's children are
 * swapped to match the current result state.
 */
package com.welvavan.ui.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.SearchAdapterFactory;
import com.welvavan.utils.ThemeUtils;
import com.welvavan.widget.ThemeTitleBar;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;

import java.util.List;

/**
 * 帖子搜索结果页面
 */
public class TopicSearchActivity extends HTBaseThemeActivity {

    // TopicSearchActivity界面接受的参数

    public static final String LOCAL_TOPIC_SEARCH = "local_topic_search"; // 该界面是论坛总搜索、还是 专用版搜索

    /**
     * Extra holding the keyword; in category search a keyword of two or more characters is
     * searched as soon as the page opens.
     */
    public static final String SEARCH_WORD = "search_word"; // 搜索关键字

    /**
     * Extra holding the category id; it is read as a long and defaults to 0 when absent.
     */
    public static final String CAT_ID = "cat_id"; // 分区ID

    /**
     * Page size sent with every list request; the next page is located by the start cursor from
     * the last reply, not by counting pages of this size.
     */
    private final static int PAGE_SIZE = 20;

    private ImageButton searchButton;
    private ImageButton backButton; // 标题栏按钮

    protected PullToRefreshListView refreshListView;
    protected InfiniteScrollListener scrollListener;

    private ImageView clearButton;

    private BaseLoadingLayout loadingLayout;

    /**
     * Built by SearchAdapterFactory; each data change goes through instanceof checks against the
     * two search adapter classes, so both branches must be kept in step when one is changed.
     */
    private BaseAdapter adapter = null;

    /**
     * Holds every post loaded so far plus the start cursor and more count from the latest
     * successful reply; onLoadMore sends the cursor and canLoadMore reads the count.
     */
    private BbsTopic topicData = new BbsTopic();

    private LinearLayout headerContainer;
    /**
     * Header shown above a non-empty result list in forum-wide search; it carries the button that
     * jumps to a category search.
     */
    private LinearLayout specificHeaderView; // headerView

    /**
     * Header shown in forum-wide search before any results arrive and again after the search box
     * is cleared.
     */
    private View specificHeaderView2; // optional headerView

    private TextView specificCatSearchView;// 专用版搜索按钮
    private View emptyView; // emptyView
    /**
     * Latest reply to the category check for category 64; stays null until that reply arrives, and
     * the empty view's click reads it.
     */
    private SimpleBaseInfo wishInfo;

    private ThemeTitleBar titleBar;

    private EditText searchEdit;

    private TextView currentCatSearchView;
    private TextView clearHistoryView;

    private View historyLayout;
    private ListView historyList;

    private SearchHistoryAdapter historyAdapter;

    /**
     * Last keyword that was searched, or that arrived in the intent; set to "" when the box is
     * cleared, which stops refresh, paging and retry from sending requests.
     */
    private String searchWord; // 搜索的关键字

    /**
     * Category sent with each request and compared with the category tag of each reply.
     */
    private long catId; // 分区ID

    /**
     * True for category search; it is passed as both the first and last argument of
     * requestTopicList and must match the mode tag of a reply for that reply to be used.
     */
    private boolean localSearch = false; // 本地搜索，默认为false

    /**
     * Set at the start of onCreate, before any listener or view creation that uses it.
     */
    private TopicSearchActivity activityContext;

    /**
     * Shared by three views: the button in specificHeaderView2, the button in specificHeaderView
     * and currentCatSearchView. It logs an event for the first two, then opens category search
     * with the box's current text rather than searchWord, so unsubmitted typing is carried over.
     */
    private View.OnClickListener specificSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == specificCatSearchView.getId()) {
                Analytics.getInstance().logEvent("click_specific_topic_search_empty_result");
            } else if (viewId == R.id.tv_header_view_specific_cat_search) {
                Analytics.getInstance().logEvent("click_specific_topic_search_have_result");
            }

            ScreenUtils.hideKeyboard(searchEdit);
            AppHelper.openSpecificSearch(activityContext, catId, true, searchEdit.getText().toString());
            Analytics.getInstance().logEvent("enter_specific_topic_search_page");
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; the method for message 624 receives each
     * page of results, the one for message 621 receives the category check.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 624)
        public void onRecvTopicList(boolean specificSearchTag, long catIdTag, boolean succ, String start, BbsTopic info) {
            // These two steps come before the filters below, so the pull indicator stops and the
            // box becomes touchable again even when the reply is dropped; the focus call undoes
            // the lock set in initTitleBar for a prefilled category search.
            refreshListView.onRefreshComplete();
            searchEdit.setFocusableInTouchMode(true);

            // While the history page is up the result list is hidden, and replies that arrive then
            // are not applied.
            if (refreshListView.getVisibility() != View.VISIBLE) {
                return;
            }
            // A reply whose mode or category tag differs from this page is ignored; for example, a
            // page opened for category 12 drops a reply tagged with category 0.
            if (localSearch != specificSearchTag) {
                return;
            }
            if (catId != catIdTag) {
                return;
            }

            // On failure, a server reply shows its own message. With no reply at all, the page
            // shows the empty state if nothing is listed yet, and otherwise keeps the current list
            // and shows a toast. A page still loading then offers a retry, and a later scroll to
            // the end asks for the next page again.
            if (!(succ && adapter != null && info != null && info.isSucc())) {
                if (info != null) {
                    AppHelper.showToast(activityContext, ErrorMessages.getMessage(info.code, info.msg));
                    Analytics.getInstance().logEvent("click_topic_search_to_fast");
                } else {
                    if (topicData == null || CollectionUtils.isEmpty(topicData.posts)) {
                        loadingLayout.showEmpty();
                    } else {
                        AppHelper.showToast(activityContext, "数据请求失败，请下拉刷新重试");
                    }

                }
                // Only a page still showing the loading state switches to the failed state; a page
                // already showing content keeps it.
                if (loadingLayout.getState() == LoadingState.LOADING) {
                    loadingLayout.showLoadFailed();
                }
                scrollListener.onLoadFailed();

                return;
            }

            // Moves the page to its content state after a successful reply, whatever state it was
            // in before.
            if (loadingLayout.getState() != LoadingState.CONTENT) {
                loadingLayout.showContent();
            }

            // Marks the paging request as finished so the scroll listener may ask for another
            // page.
            scrollListener.onLoadComplete();
            // The cursor and more count come from this reply; onLoadMore sends the cursor next and
            // canLoadMore continues while the count is above zero.
            topicData.start = info.start;
            topicData.more = info.more;

            // The start argument is the cursor this request used: null or "0" means a new search,
            // which replaces the list and scrolls to the top, and any other cursor appends. For
            // example, a search sent with "0" fills 20 rows, then a scroll to the end sends the
            // stored cursor and the next 20 rows are added below.
            if (start == null || start.equals("0")) {
                topicData.posts.clear();
                topicData.posts.addAll(info.posts);
                if (adapter instanceof TopicSearchWifiAdapter) {
                    TopicSearchWifiAdapter topicSearchWifiAdapter = (TopicSearchWifiAdapter) adapter;
                    topicSearchWifiAdapter.updateData(info.posts, true);
                } else if (adapter instanceof TopicSearch2GAdapter) {
                    TopicSearch2GAdapter topicSearch2GAdapter = (TopicSearch2GAdapter) adapter;
                    topicSearch2GAdapter.updateData(info.posts, true);
                }
                refreshListView.getRefreshableView().setSelection(0);
            } else {
                topicData.posts.addAll(info.posts);
                if (adapter instanceof TopicSearchWifiAdapter) {
                    TopicSearchWifiAdapter topicSearchWifiAdapter = (TopicSearchWifiAdapter) adapter;
                    topicSearchWifiAdapter.updateData(info.posts, false);
                } else if (adapter instanceof TopicSearch2GAdapter) {
                    TopicSearch2GAdapter topicSearch2GAdapter = (TopicSearch2GAdapter) adapter;
                    topicSearch2GAdapter.updateData(info.posts, false);
                }
            }

            // This decision uses the accumulated list, so an empty later page keeps the results.
            if (CollectionUtils.isEmpty(topicData.posts)) {
                // In forum-wide search both header views are removed so only the empty view stays
                // above the list.
                if (!localSearch) {
                    if (headerContainer.indexOfChild(specificHeaderView2) >= 0) {
                        headerContainer.removeView(specificHeaderView2);
                    }

                    if (headerContainer.indexOfChild(specificHeaderView) >= 0) {
                        headerContainer.removeView(specificHeaderView);
                    }
                }

                // Each header view is added only when absent, because adding a view that already
                // has a parent throws IllegalStateException.
                if (headerContainer.indexOfChild(emptyView) < 0) {
                    headerContainer.addView(emptyView);
                }

                if (localSearch) {
                    Analytics.getInstance().logEvent("search_empty_result_specific_page");
                }
                // This event is logged in both modes; the one above is logged only for category
                // search.
                Analytics.getInstance().logEvent("click_topic_search_no_result");
            } else {
                // With results present, forum-wide search swaps the pre-search header for the one
                // that offers a category search.
                if (!localSearch) {
                    if (headerContainer.indexOfChild(specificHeaderView2) >= 0) {
                        headerContainer.removeView(specificHeaderView2);
                    }

                    if (headerContainer.indexOfChild(specificHeaderView) < 0) {
                        headerContainer.addView(specificHeaderView);
                    }
                }

                // The empty view is removed once any posts are listed.
                if (headerContainer.indexOfChild(emptyView) >= 0) {
                    headerContainer.removeView(emptyView);
                }
            }
        }

        // The catId parameter shadows the field; only the reply for category 64, the one
        // loadInitialData asks about, is stored.
        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCatagorySwitch(int catId, SimpleBaseInfo info) {
            if (64 == catId) {
                wishInfo = info;
            }
        }

    };

    /**
     * Steps run in a set order: the handler is registered before any request is sent, and
     * initTitleBar must come before setupViews because setupViews styles the title bar, back
     * button and search button that initTitleBar finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);

        this.activityContext = this;

        // Registering here, before loadInitialData sends anything, makes sure the first reply
        // finds a listener.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        Intent intent = getIntent();
        // The keyword may be null here; setupViews turns a null keyword into "" for category
        // search only.
        catId = intent.getLongExtra(CAT_ID, 0);
        localSearch = intent.getBooleanExtra(LOCAL_TOPIC_SEARCH, false);
        searchWord = intent.getStringExtra(SEARCH_WORD);

        initViews();
        initTitleBar();
        setupViews();

        bindListeners();

        loadInitialData();
    }

    /**
     * Finds and inflates views only; headers are inflated with no parent so they can be added to
     * and removed from headerContainer later, and headerContainer is created in code as the list's
     * single header row.
     */
    private void initViews() {
        // 初始化所有view
        refreshListView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = SearchAdapterFactory.create(activityContext);

        // Attached to the list's inner ListView; it is installed as the scroll listener in
        // setupViews and given its callbacks in bindListeners.
        scrollListener = new InfiniteScrollListener(refreshListView.getRefreshableView());

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);

        headerContainer = new LinearLayout(activityContext);

        specificHeaderView = (LinearLayout) LayoutInflater.from(activityContext).inflate(
                        R.layout.header_view_specific_topic_search, null);

        specificHeaderView2 =
                LayoutInflater.from(activityContext).inflate(R.layout.header_view_specific_topic_search2, null);
        specificCatSearchView = (TextView) specificHeaderView2.findViewById(R.id.tv_specific_cat_search);

        emptyView = LayoutInflater.from(activityContext).inflate(R.layout.header_resource_search_empty, null);
        currentCatSearchView = (TextView) findViewById(R.id.tv_current_cat_search);

        clearHistoryView = (TextView) findViewById(R.id.tv_search_history_clear);
        historyLayout = findViewById(R.id.ll_search_history);
        historyList = (ListView) findViewById(R.id.lv_search_history);
        historyAdapter = new SearchHistoryAdapter(activityContext);
    }

    /**
     * Wires headers and adapter, sets the starting header and history state for the chosen mode,
     * and applies the title bar styling.
     */
    private void setupViews() {
        // 设置headerView、emptyView和adapter
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // The header is added before the adapter is set, an order older ListView versions require.
        refreshListView.getRefreshableView().addHeaderView(headerContainer);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnScrollListener(scrollListener);

        // Forum-wide search starts with the pre-search header; category search instead hands the
        // incoming keyword to the adapter.
        if (!localSearch) {
            headerContainer.addView(specificHeaderView2); // 显示可选的那个headerView
        } else {
            // The null check keeps the later searchWord.length() call from throwing when no
            // keyword was passed in.
            searchWord = (searchWord == null) ? "" : searchWord;

            if (adapter instanceof TopicSearchWifiAdapter) {
                TopicSearchWifiAdapter topicSearchWifiAdapter = (TopicSearchWifiAdapter) adapter;
                topicSearchWifiAdapter.setSearchWord(searchWord);
            } else if (adapter instanceof TopicSearch2GAdapter) {
                TopicSearch2GAdapter topicSearch2GAdapter = (TopicSearch2GAdapter) adapter;
                topicSearch2GAdapter.setSearchWord(searchWord);
            }
        }

        emptyView.setBackgroundColor(d.getColor(activityContext, R.attr.backgroundDefault));

        historyList.setAdapter(historyAdapter);

        if (localSearch) {
            currentCatSearchView.setVisibility(View.GONE);

            List<String> topicSearchHistoryList = SearchHistoryManager.getInstance().getHistory();

            // In category search the history page shows only when history exists and the incoming
            // keyword is shorter than two characters; for example, "a" with saved history shows
            // the history, while "ab" goes straight to results through loadInitialData.
            if (!CollectionUtils.isEmpty(topicSearchHistoryList) && searchWord.length() < 2) {

                showHistoryPage(true);
                historyAdapter.updateHistory(topicSearchHistoryList, true);
            } else {
                showHistoryPage(false);
            }
        } else {
            currentCatSearchView.setVisibility(View.VISIBLE);
        }

        applyThemeBackground();
    }

    /**
     * Wires pull-to-refresh, row taps, paging, retry, the header and empty-view buttons, history
     * taps and the clear-history dialog; each request is sent with the same mode, category and
     * page size.
     */
    private void bindListeners() {
        // 绑定事件
        // 刷新监听事件
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh always asks for the first page with cursor "0"; with no keyword it just
                // closes the indicator.
                if (!TextUtils.isEmpty(searchWord)) {
                    TopicRequestManager.getInstance().requestTopicList(localSearch, catId, searchWord, "0", PAGE_SIZE,
                            localSearch);
                } else {
                    refreshListView.onRefreshComplete();
                }

            }
        });

        // 贴子点击事件
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the inner list's adapter, which includes the
                // header row, so a tap on anything that is not a TopicItem does nothing.
                Object obj = parent.getAdapter().getItem(position);

                if (obj != null && obj instanceof TopicItem) {
                    TopicItem topicData = (TopicItem) obj;

                    boolean isVideoTopic = false;
                    // A post with a non-empty getVoice() list is opened as a video topic.
                    if (!CollectionUtils.isEmpty(topicData.getVoice())) {
                        isVideoTopic = true;
                    }

                    AppHelper.openTopicDetail(activityContext, topicData.getPostID(), isVideoTopic);

                    if (localSearch) {
                        Analytics.getInstance().logEvent("enter_topic_detail_in_specific_page");
                    }
                    Analytics.getInstance().logEvent("click_topic_search_result_item");
                }
            }
        });

        scrollListener.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {

            @Override
            public void onLoadMore() {
                // Uses the cursor from the last successful reply, or "0" if none has been stored.
                if (!CollectionUtils.isEmpty(searchWord)) {
                    String start = "0";
                    if (topicData != null && topicData.start != null) {
                        start = topicData.start;
                    }

                    TopicRequestManager.getInstance().requestTopicList(localSearch, catId, searchWord, start, PAGE_SIZE,
                            localSearch);
                }
            }

            @Override
            public boolean canLoadMore() {
                if (CollectionUtils.isEmpty(searchWord)) {
                    scrollListener.onLoadComplete();
                    return false;
                }
                if (topicData == null) {
                    scrollListener.onLoadComplete();
                    return false;
                }
                return topicData.more > 0;
            }
        });

        loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener() {

            @Override
            public void onRetry(View view) {
                // Retry uses the same two-character minimum as performSearch; a shorter keyword
                // shows the empty state instead.
                if (!CollectionUtils.isEmpty(searchWord) && searchWord.length() >= 2) {
                    TopicRequestManager
                            .getInstance().requestTopicList(localSearch, catId, searchWord, "0", PAGE_SIZE, localSearch);
                } else {
                    loadingLayout.showEmpty();
                }
            }
        });

        specificCatSearchView.setOnClickListener(specificSearchClick);

        specificHeaderView.findViewById(R.id.tv_header_view_specific_cat_search).setOnClickListener(specificSearchClick);

        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the category check's message only when a reply came back unsuccessful;
                // with no reply yet, or a successful one, it opens category 64.
                if (wishInfo != null && !wishInfo.isSucc()) {
                    AppHelper.showToast(activityContext, wishInfo.msg);
                } else {
                    Analytics.getInstance().logEvent("enter_wish_category_from_topic_search");
                    AppHelper.openWishCategory(activityContext, 64L);
                }
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the chosen keyword in the box with the cursor at its end, then runs
                // performSearch, which applies the same length check as typed input.
                String key = (String) parent.getAdapter().getItem(position);
                searchEdit.setText(key);
                searchEdit.setSelection(key.length());
                clearButton.setVisibility(View.VISIBLE);
                performSearch();
            }
        });

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; confirming wipes stored history and the history list,
                // then shows the result list.
                Dialog dialog = new Dialog(activityContext, d.avY());
                View layout = LayoutInflater.from(activityContext).inflate(R.layout.include_dialog_two, null);

                layout.findViewById(R.id.tv_msg).setVisibility(View.GONE);
                TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg_gravity_center);
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(activityContext.getString(R.string.clear_search_history_tip));

                dialog.setContentView(layout);
                // Showing a dialog for a finishing activity can fail, so show is skipped then; the
                // button listeners are still attached.
                if (!activityContext.isFinishing())
                    dialog.show();

                layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

                layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        SearchHistoryManager.getInstance().clearHistory();
                        historyAdapter.clearAll();
                        historyLayout.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        currentCatSearchView.setOnClickListener(specificSearchClick);
    }

    /**
     * Sends a first request only for category search with a keyword of two or more characters,
     * records that keyword in history and refreshes the history list; the category 64 check is
     * always requested.
     */
    private void loadInitialData() {
        if (localSearch && !CollectionUtils.isEmpty(searchWord) && searchWord.length() > 1) {
            TopicRequestManager.getInstance().requestTopicList(localSearch, catId, searchWord, "0", PAGE_SIZE,
                    localSearch);
            loadingLayout.showLoading();

            SearchHistoryManager.getInstance().addHistory(searchWord);
            List<String> list = SearchHistoryManager.getInstance().getHistory();
            historyAdapter.updateHistory(list, true);

        }

        TopicRequestManager.getInstance().checkCategorySwitch(64);
    }

    /**
     * In forum-wide search the page goes back to history only when the result list is empty, so
     * returning from a topic keeps the results; the keyboard is opened only when the box is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!localSearch) {
            List<String> topicSearchHistoryList = SearchHistoryManager.getInstance().getHistory();
            // adapter.getCount() counts result rows only; the header lives in the list's wrapping
            // adapter.
            if (!CollectionUtils.isEmpty(topicSearchHistoryList) && adapter.getCount() <= 0) {
                showHistoryPage(true);
                historyAdapter.updateHistory(topicSearchHistoryList, true);
            } else {
                showHistoryPage(false);
            }

            if (CollectionUtils.isEmpty(searchEdit.getText())) {
                searchEdit.requestFocus();
                ScreenUtils.showKeyboard(searchEdit, 500);
            }
        }
    }

    /**
     * A true argument changes nothing when history is empty, so the current view stays; when it
     * does switch, the loading layout moves to its content state so it does not cover the history
     * list.
     */
    private void showHistoryPage(boolean isShowRecordPage) {
        if (isShowRecordPage) {
            if (!CollectionUtils.isEmpty(SearchHistoryManager.getInstance().getHistory())) {
                refreshListView.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);

                loadingLayout.showContent();
            }
        } else {
            historyLayout.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the handler keeps later replies from touching this page's views after it is
        // gone.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Builds the title bar and search box; for category search with a keyword, the box is
     * prefilled and made untouchable until the first reply arrives.
     */
    private void initTitleBar() {
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.home_left_btn);
        titleBar.setSearchLayout(R.layout.home_searchbar2);

        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageButton) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(titleClick);

        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(d.w(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(titleClick);

        // Looked up from the activity's layout rather than from the title bar, unlike the other
        // title controls.
        clearButton = (ImageView) findViewById(R.id.imgClear);

        clearButton.setOnClickListener(titleClick);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint("输入帖子名称/关键字");

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so whitespace-only input counts as empty; an empty box resets
                // searchWord, clears the results, restores the pre-search headers and shows
                // history when any exists.
                String key = s.toString().trim();
                if (key.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchWord = "";

                    if (adapter instanceof TopicSearchWifiAdapter) {
                        TopicSearchWifiAdapter topicSearchWifiAdapter = (TopicSearchWifiAdapter) adapter;
                        topicSearchWifiAdapter.clear();
                    } else if (adapter instanceof TopicSearch2GAdapter) {
                        TopicSearch2GAdapter topicSearch2GAdapter = (TopicSearch2GAdapter) adapter;
                        topicSearch2GAdapter.clear();
                    }

                    // Only forum-wide search uses the two specific headers; the empty view is
                    // removed in both modes.
                    if (!localSearch) {
                        if (headerContainer.indexOfChild(specificHeaderView2) < 0) {
                            headerContainer.addView(specificHeaderView2);
                        }
                        if (headerContainer.indexOfChild(specificHeaderView) >= 0) {
                            headerContainer.removeView(specificHeaderView);
                        }
                    }
                    if (headerContainer.indexOfChild(emptyView) >= 0) {
                        headerContainer.removeView(emptyView);
                    }

                    showHistoryPage(!CollectionUtils.isEmpty(SearchHistoryManager.getInstance().getHistory()));
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bret = false;
                // Only the keyboard's search action runs a search; returning true tells the editor
                // the action was handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    bret = true;
                    performSearch();
                }
                return bret;
            }
        });

        // 专用版搜索时填入传入的关键字
        if (!TextUtils.isEmpty(searchWord) && localSearch) {
            searchEdit.setText(searchWord);
            searchEdit.setSelection(searchWord.length()); // 设置光标位置
            // Turning off touch focus keeps the keyboard closed while the first search loads;
            // callbackHandler turns it back on.
            searchEdit.setFocusableInTouchMode(false);
        }
    }

    /**
     * Clearing the text fires afterTextChanged with an empty value, which resets the results and
     * may show history; the box then takes focus and the keyboard is opened.
     */
    public void clear() {
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
        searchEdit.requestFocus();

        ScreenUtils.showKeyboard(searchEdit, 500);
    }

    /**
     * Input is trimmed: empty input is ignored, one character shows a toast, and two or more
     * characters become the new keyword. For example, " a " only shows the tip, while " ab " sends
     * a first-page request for "ab", shows loading, hides history and adds "ab" to history.
     */
    private void performSearch() {
        String key = searchEdit.getText().toString().trim();
        if (!CollectionUtils.isEmpty(key)) {
            if (key.length() < 2) {
                AppHelper.showToast(this, "搜索条件必须大于两个字符");
                Analytics.getInstance().logEvent("click_topic_search_word_less_tip");
            } else {
                searchWord = key;
                if (adapter instanceof TopicSearchWifiAdapter) {
                    TopicSearchWifiAdapter topicSearchWifiAdapter = (TopicSearchWifiAdapter) adapter;
                    topicSearchWifiAdapter.setSearchWord(key);
                } else if (adapter instanceof TopicSearch2GAdapter) {
                    TopicSearch2GAdapter topicSearch2GAdapter = (TopicSearch2GAdapter) adapter;
                    topicSearch2GAdapter.setSearchWord(key);
                }

                ScreenUtils.hideKeyboard(searchEdit);
                TopicRequestManager.getInstance().requestTopicList(localSearch, catId, searchWord, "0", PAGE_SIZE,
                        localSearch);
                loadingLayout.showLoading();

                showHistoryPage(false);
                SearchHistoryManager.getInstance().addHistory(searchWord);
                List<String> list = SearchHistoryManager.getInstance().getHistory();
                historyAdapter.updateHistory(list, true);
            }
        }
    }

    /**
     * Dispatches the three title controls by view id: back closes the page, the clear icon empties
     * the box and search submits.
     */
    private View.OnClickListener titleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ImageButtonLeft) {
                ScreenUtils.hideKeyboard(searchEdit);
                finish();
            } else if (viewId == R.id.imgClear) {
                clear();
            } else if (viewId == R.id.imgSearch) {
                performSearch();
                // The submit events are logged even when performSearch rejects the input.
                if (localSearch) {
                    Analytics.getInstance().logEvent("click_topic_search_submit_specific_page");
                }
                Analytics.getInstance().logEvent("click_topic_search_submit");
            }
        }
    };

    /**
     * super.applyTheme runs first; the adapter is added to the builder only when it matches the
     * checked type.
     */
    @Override
    protected void applyTheme(com.simple.colorful.a.a_2 builder) {
        super.applyTheme(builder);

        if (adapter != null && adapter instanceof com.simple.colorful.b) {
            com.simple.colorful.b themeableAdapter = (com.simple.colorful.b) adapter;
            k colorfulSetter = new k(refreshListView.getRefreshableView());
            colorfulSetter.a(themeableAdapter);

            builder.a(colorfulSetter);
        }

        // The empty view's children are found inside the inflated emptyView because it sits
        // outside the activity layout until it is added to the list header.
        builder.ch(android.R.id.content, R.attr.backgroundDefault)

                .d(searchButton, R.attr.drawableTitleSearch)
                .d(backButton, R.attr.drawableTitleBack)
                .q(searchButton, R.attr.backgroundTitleBarButton)
                .q(backButton, R.attr.backgroundTitleBarButton)

                .ch(R.id.title_bar, R.attr.backgroundTitleBar)
                .ci(R.id.search_back, R.attr.drawableTitleBack)
                .q(searchEdit, R.attr.backgroundSearchView)

                .p(emptyView, R.attr.backgroundDefault)
                .d(
                        (ImageView) emptyView.findViewById(R.id.iv_icon),
                        R.attr.drawableSearchEmpty)
                .b((TextView) emptyView.findViewById(R.id.tv_empty_tip), R.attr.resource_search_empty_text_color)
                .b((TextView) emptyView.findViewById(R.id.tv_wish), R.attr.textColorGreen)
                .q(emptyView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell);
    }

    /**
     * Refreshes the list rows and re-styles the title bar after a theme switch.
     */
    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        adapter.notifyDataSetChanged();
        applyThemeBackground();
    }

    /**
     * Title styling is redone only when a theme object is supplied.
     */
    @Override
    protected void applyHlxTheme(com.simple.colorful.a.a_2 builder, HlxTheme hlxTheme) {
        super.applyHlxTheme(builder, hlxTheme);
        if (hlxTheme != null) {
            applyThemeBackground();
        }
    }

    /**
     * With a custom theme the title bar gets an image background and themed icons; otherwise its
     * colours, icons and button backgrounds come from theme attributes.
     */
    private void applyThemeBackground() {
        if (ThemeUtils.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeUtils.getCurrentTheme();
            applyTitleBackground(hlxTheme);

            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeUtils.applyIconTheme(this, backButton, R.drawable.ic_nav_back);

            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeUtils.applyIconTheme(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundColor(d.getColor(this, R.attr.backgroundTitleBar));

            backButton.setImageDrawable(d.w(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(d.y(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(d.w(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(d.y(this, R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * The image is loaded only when the theme file exists; otherwise the current background stays.
     * After a successful load the title bar's own background is saved, not the drawable passed in.
     */
    private void applyTitleBackground(HlxTheme hlxTheme) {
        String path = ThemeUtils.getThemePath(hlxTheme);
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            config.errorHolder = d.y(this, R.attr.backgroundTitleBar);
            titleBar.loadBackground(ImageUriUtils.toUri(path), config, new ThemeTitleBar.BackgroundLoadListener() {
                @Override
                public void onLoadSuccess(Drawable drawable) {
                    ThemeUtils.saveThemeImage(
                            TopicSearchActivity.this,
                            titleBar.getBackground());
                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }
}
