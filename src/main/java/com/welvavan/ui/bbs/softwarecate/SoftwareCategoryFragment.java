/*
 * Shows one forum category's topic list inside a pull-to-refresh collapsing layout: a header with
 * follow, sign-in, search, rule and expert-centre entries, a list of pinned topics measured to
 * full height, and a tab strip over a pager with one list page per tag. loadTopics only sends a
 * request; the result comes back as a module event to callbackHandler, which is registered in
 * onCreate. The first successful result sets the category and tags and builds the pager, and later
 * results go to the current page. The post button runs login, submission, user-status,
 * pending-request and regulation checks, then startPublishFlow uses a cached permission for the
 * current hour or asks for one, and onRecConf finishes that request. Sign-in and follow are HTTP
 * requests that report back to this fragment and are told apart by request type, while broadcast
 * receivers keep the message badge and the sign-in label current.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.PagerSlidingIndicator;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.category.SignInRequest;
import com.welvavan.http.bbs.category.SubscribeRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.bbs.TopicListTitle;
import com.welvavan.ui.bbs.UserStatusHelper;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.DateUtil;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.SearchAdapterFactory;
import com.welvavan.utils.ThemeUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.standard.TitledDialog;
import com.welvavan.widget.pulltorefresh.PullToRefreshScrollableLayout;
import com.welvavan.widget.scrollable.CanScrollVerticallyDelegate;
import com.welvavan.widget.scrollable.CloseUpAlgorithm;
import com.welvavan.widget.scrollable.OnFlingOverListener;
import com.welvavan.widget.scrollable.OnScrollChangedListener;
import com.welvavan.widget.scrollable.ScrollableLayout;
import com.welvavan.widget.scrollable.SimpleCloseUpIdleAnimationTime;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.welvavan.widget.viewpager.ScrollablePageAdapter;
import com.simple.colorful.setter.k;
import com.system.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement SearchLevelListener, because onAttach casts it; any other
 * activity makes attaching throw ClassCastException.
 */
public class SoftwareCategoryFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * Calls back into the host activity: setCategory calls updateTags with two nulls and then
     * setSearchLevel with the category's search level, and the sidebar button calls openSidebar.
     */
    public interface SearchLevelListener {

        /**
         * 打开侧边栏
         */
        void openSidebar();

        void updateTags(List<Long> levels, List<String> docs);

        void setSearchLevel(int level);
    }

    private static final String TAG = "SoftwareCategoryFragment";
    /**
     * Number of topics asked for in each loadTopics request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so the two places must
     * use the same keys.
     */
    private static final String TOPIC_CATEGORY_KEY = "TOPIC_CATEGORY";
    private static final String SORT_TYPE_KEY = "SORT_TYPE";
    private static final String RECOMMEND_LIST_KEY = "RECOMMEND_LIST";

    /**
     * Only the ordinals are used. updateFollowButton compares TopicCategory.getSubscribeType()
     * with them, so Invalid is 0, ALWAYS 1, DEFAULT_NO 2 and DEFAULT_YES 3, and reordering the
     * constants changes which categories show the follow button.
     */
    enum ESubscribeType {
        Invalid,
        ALWAYS,
        DEFAULT_NO,
        DEFAULT_YES,
    }

    private Activity hostActivity;
    /**
     * Backing list of recommendAdapter, which is built over this same list. A successful load
     * clears and refills it in place so the adapter sees the change; it is saved and restored
     * across recreation.
     */
    private ArrayList<TopicItem> recommendTopics;
    private LinearLayout leftLayout;
    private RelativeLayout backHeader, ruleHeader;
    private TextView msgCountView;
    private ImageButton msgBtn,postBtn;
    private Button sysBackBtn;
    private FilterCheckedTextView filterView;
    private Button topicBackBtn;
    private LinearLayout signInBtn, searchBtn, darenBtn;
    private TextView signInText, followBtn;
    private PullToRefreshScrollableLayout pullToRefreshLayout;
    private ScrollableLayout scrollableLayout;
    private ImageView backToTopBtn,sidebarBtn;
    private TopicListTitle topicTitle;
    private TextView publishFailTip;
    private ProgressBar publishProgress;

    // tabs
    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;
    private ScrollablePageAdapter pageAdapter;

    // 推荐列表
    private ListView recommendListView;
    private BaseAdapter recommendAdapter;
    private View recommendDivider;

    /**
     * Tags of the current category, replaced by setCategory when a category carries tags. The list
     * is passed to the publish screen and copied once into pageTags.
     */
    private List<TagInfo> tagList = new ArrayList<>();
    /**
     * Tags behind the pager tabs. They are filled only while empty, so later changes to tagList do
     * not change the tabs.
     */
    private List<TagInfo> pageTags = new ArrayList<>();
    private BbsRegulationInfo regulationInfo;

    /**
     * Category id sent with the topic, sign-in, follow, regulation and permission requests. When
     * it is 0, the post button and the publish-fail tip are hidden and no regulation is fetched at
     * start.
     */
    private long cateId = 43;
    /**
     * Tag of the list on screen, 0 until a page is selected or selectTag is called. A topic-list
     * result is applied only when its tag id equals this value.
     */
    private long tagId;
    /**
     * Ordinal of a MENU_TOPIC_LIST filter. It is pushed into each page fragment when that page is
     * selected or when the filter changes.
     */
    private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    private UserSignIn signInInfo;
    private UserStatus userStatus;
    private SignInRequest signInRequest = new SignInRequest();
    private SubscribeRequest followRequest = new SubscribeRequest();

    /**
     * Whether today's sign-in is already recorded. The sign-in request result and the sign-in
     * event set it, and SignInResetReceiver clears it. It decides whether showSignInResult shows a
     * toast or a dialog, and whether analytics are logged.
     */
    boolean signedToday = false;
    private int subscribeType = ESubscribeType.Invalid.ordinal();
    /**
     * Follow state. toggleFollow flips it before the request is sent, and onRequestFail flips it
     * back for a failed follow request.
     */
    private boolean subscribed;
    private TopicCategory topicCategory;
    private AnimationHelper animHelper = new AnimationHelper();
    /**
     * Guards the publish-permission request. requestPublishPermission sets it and onRecConf clears
     * it. While it is set, post-button taps return early and further permission requests are
     * dropped.
     */
    private boolean requestPending = false;

    private SearchLevelListener searchLevelListener;
    private BroadcastReceiver msgCountReceiver,msgHideReceiver;
    private BroadcastReceiver signInReceiver;

    public static SoftwareCategoryFragment createFragment() {
        SoftwareCategoryFragment fragment = new SoftwareCategoryFragment();
        return fragment;
    }

    /**
     * Registers the event handler and three broadcast receivers, which onDestroy must remove. It
     * restores the pinned list, the category and the sort type when state was saved.
     * recommendTopics is made non-null here because initViews builds the adapter over it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        hostActivity = getActivity();

        msgCountReceiver = new MsgCountReceiver();
        msgHideReceiver = new SoftwareCategoryFragment.MsgHideReceiver();
        signInReceiver = new SignInResetReceiver();

        ReceiverRegistry.registerMsgCountReceiver(msgCountReceiver);
        ReceiverRegistry.registerMsgClearReceiver(msgHideReceiver);
        ReceiverRegistry.registerSignInResetReceiver(signInReceiver);

        if (savedInstanceState != null) {
            recommendTopics = savedInstanceState.getParcelableArrayList(RECOMMEND_LIST_KEY);
            topicCategory = savedInstanceState.getParcelable(TOPIC_CATEGORY_KEY);
            sortType = savedInstanceState.getInt(SORT_TYPE_KEY, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
        }

        if (recommendTopics == null) {
            recommendTopics = new ArrayList<>();
        }
    }

    /**
     * Builds and wires the views. A fresh start shows the loading state and fetches the first
     * page; after recreation the header and follow button are redrawn from the restored category
     * and nothing is reloaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_software_category, container, false);
        initViews(view);
        initScrollableLayout();
        setupListeners();

        // The sign-in status is fetched only for a logged-in user, and its result arrives in
        // onRequestDone as request type 1.
        if (UserManager.getInstance().isLogin()) {
            signInRequest.execute();
        }
        if (null == savedInstanceState) {
            showLoading();
            // "0" is the start offset of the first page.
            loadTopics("0");
        } else {
            if (topicCategory != null) {
                topicTitle.setTopicCategory(topicCategory);
                subscribed = topicCategory.getIsSubscribe() == 1;
                updateFollowButton();
            }
        }

        // The regulation text is fetched only when the category id is non-zero, a user is logged
        // in and the regulation is not marked read. The event handler stores the result, and the
        // post button uses it.
        if (0 != cateId && UserManager.getInstance().isLogin()&&!AppSettings.getInstance().isBbsRegulationRead()) {
            TopicRequestManager.getInstance().requestBbsRegulation();
        }

        //只有登陆后，用户才能发主题
        if(UserManager.getInstance().isLogin())
            requestPublishPermission(cateId, false);

        return view;
    }

    /**
     * The category content layout is merged into the scrollable child of the pull-to-refresh
     * layout before the lookups, so the header and tab views are found through the root view.
     */
    private void initViews(View view) {
        pullToRefreshLayout = (PullToRefreshScrollableLayout) view.findViewById(R.id.scroll_layout);
        scrollableLayout = (ScrollableLayout) pullToRefreshLayout.getRefreshableView();
        LayoutInflater.from(hostActivity).inflate(R.layout.merge_software_category, scrollableLayout, true);

        topicTitle = (TopicListTitle) view.findViewById(R.id.topic_list_title);
        ruleHeader = (RelativeLayout) topicTitle.findViewById(R.id.rly_header);
        followBtn = (TextView) topicTitle.findViewById(R.id.ic_add_class);
        darenBtn = (LinearLayout) topicTitle.findViewById(R.id.btn_daren);
        signInBtn = (LinearLayout) topicTitle.findViewById(R.id.btn_signin);
        signInText = (TextView) topicTitle.findViewById(R.id.tv_signin);
        searchBtn = (LinearLayout) topicTitle.findViewById(R.id.btn_search);
        backToTopBtn = (ImageView) view.findViewById(R.id.btn_top);
        sidebarBtn = (ImageView) view.findViewById(R.id.btn_sidebar);
        publishProgress = (ProgressBar) view.findViewById(R.id.pb_publishing_topic);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) view.findViewById(R.id.vp_software_category);
        recommendListView = (ListView) view.findViewById(R.id.lv_recommend_list);
        recommendAdapter = SearchAdapterFactory.createAdapter(hostActivity, recommendTopics);
        recommendDivider = view.findViewById(R.id.view_sliding_divider);
    }

    /**
     * Sets up the collapsing header and tab strip styling. It also gives each HTTP request its
     * fixed request type, and the sign-in request its category and the user id at this moment;
     * onLogin sets the user id again after a later login.
     */
    private void initScrollableLayout() {

        sidebarBtn.setVisibility(View.VISIBLE);
        scrollableLayout.setDraggableView(tabStrip);
        scrollableLayout.setAutoScrollEnabled(true);
        scrollableLayout.setFriction(0.0565f);
        scrollableLayout.setCloseUpAlgorithm(new CloseUpAlgorithm() {
            @Override
            public int getFlingFinalY(ScrollableLayout layout, boolean isFling, int nowY, int suggestedY, int maxY) {
                // A fling always settles at 0 and any non-fling release at maxY, whatever position
                // was suggested, so the header ends either fully open or fully collapsed.
                return isFling ? 0 : maxY;
            }

            @Override
            public int getIdleFinalY(ScrollableLayout layout, int nowY, int maxY) {
                // When idle, the layout snaps to maxY only if the remaining distance is within the
                // ScreenUtils.dipToPx(hostActivity, 12) threshold. Otherwise it stays at nowY.
                boolean closeToBottom = maxY - nowY <= ScreenUtils.dipToPx(hostActivity, 12);
                // Example: if 12dp comes to 36px and maxY is 600, nowY 570 is 30px away and snaps
                // to 600, while nowY 560 is 40px away and stays put.
                return closeToBottom ? maxY : nowY;
            }

        });
        scrollableLayout.setCloseUpIdleAnimationTime(new SimpleCloseUpIdleAnimationTime(50));

        recommendListView.setAdapter(recommendAdapter);

        // The 14dp size is both set once and returned by the provider, so the tabs keep that size
        // whenever the strip asks the provider.
        tabStrip.setTextSize(ScreenUtils.dipToPx(hostActivity, 14));
        tabStrip.setTextSizeProvider(new PagerSlidingIndicator.TextSizeProvider() {
            @Override
            public int getTextSize() {
                return ScreenUtils.dipToPx(hostActivity, 14);
            }
        });
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColorResource(com.simple.colorful.d.x(hostActivity, R.attr.textColorTertiaryGreen));
        tabStrip.setTextColorResource(com.simple.colorful.d.x(hostActivity, R.attr.topic_list_sliding_text));
        tabStrip.setDividerColor(hostActivity.getResources().getColor(R.color.transparent));
        tabStrip.setUnderlineColor(com.simple.colorful.d.getColor(hostActivity, R.attr.splitColor));
        // The 0.5dp underline is converted with TypedValue into a float, such as 1.5 at density 3,
        // which the int cast cuts down to 1.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, hostActivity.getResources().getDisplayMetrics()));
        tabStrip.setIndicatorFitText(true);
        tabStrip.setIndicatorHeight(ScreenUtils.dipToPx(hostActivity, 2));
        tabStrip.setTabPaddingLeftRight(ScreenUtils.dipToPx(hostActivity, 12));

        // Both requests report to this fragment through setupListeners. Type 1 marks sign-in
        // responses and type 3 marks follow responses, and onRequestDone and onRequestFail branch
        // on these values.
        signInRequest.setRequestType(1);
        signInRequest.setCatId(cateId);
        signInRequest.setUserId(UserManager.getInstance().getUserid());

        followRequest.setRequestType(3);
    }

    private void setupListeners() {
        ruleHeader.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        darenBtn.setOnClickListener(this);
        signInBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        backToTopBtn.setOnClickListener(this);
        sidebarBtn.setOnClickListener(this);
        signInRequest.setCallback(this);
        followRequest.setCallback(this);

        // The outer layout asks the current page whether it can scroll further in a direction.
        // Until the pager adapter exists, the answer is false.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            public boolean canScrollVertically(int direction) {
                return pageAdapter != null ?
                        pageAdapter.canScrollVertically(viewPager.getCurrentItem(), direction) : false;
            }
        });
        // The rest of a fling on the outer layout is passed to the current page's scrollBy, so the
        // motion carries on inside the list. Nothing happens before the adapter exists.
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            public void onFlingOver(int w, long duration) {
                if (pageAdapter != null) {
                    ((ScrollableFragment) pageAdapter.getPosFragment(viewPager.getCurrentItem())).scrollBy(w, duration);
                }
            }
        });
        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            public void onScrollChanged(int y, int oldY, int maxY) {
                Logger.v(TAG, y + ", " + oldY + ", " + maxY);
                // The tabs stay in place until the scroll reaches maxY and then move down by the
                // overshoot. For example, maxY 400 and y 430 move them down 30px, which offsets
                // the extra scroll.
                float tabsTranslationY = y < maxY ? 0 : y - maxY;
                // setTranslationY exists only from Honeycomb on, so older versions skip the move.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tabStrip.setTranslationY(tabsTranslationY);
                }
            }
        });

        // Pulling to refresh reloads the first page, and the topic-list handler ends the refresh
        // animation.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollableLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollableLayout> refreshView) {
                loadTopics("0");
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Collapses the header, then syncs with the selected page. tagId follows the page so
            // later topic-list results match it, and a page whose sort order differs from the
            // current filter gets the new order and is reloaded.
            @Override
            public void onPageSelected(int position) {
                Logger.v(TAG, "position " + position + ", currentItem " + viewPager.getCurrentItem());
                scrollTabsTo(scrollableLayout.getMaxScrollY());
                if (pageAdapter != null) {
                    SoftwareCateListFragment fragment =
                            (SoftwareCateListFragment) pageAdapter.instantiateItem(viewPager, position);
                    tagId = fragment.getTagId();
                    if (fragment.getSortType() != sortType) {
                        fragment.setSortType(sortType);
                        fragment.reload();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        tabStrip.setOnTabClickListener(new PagerSlidingIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Tapping the tab that is already selected collapses the header and reloads that
                // page. Tapping another tab is left to the pager's own page change.
                if (position == viewPager.getCurrentItem()) {
                    scrollTabsTo(scrollableLayout.getMaxScrollY());
                    getCurrentListFragment().reload();
                }
            }
        });

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                // Items that are null or have a negative post id are ignored. Notice and stickied
                // items get their own analytics events before the topic opens.
                if (data != null && data.getPostID() >= 0) {
                    if (data.isNotice()) {
                        Analytics.getInstance().logEvent("click_topic_list_notice_item");
                    } else if (data.isWeight()) {
                        Analytics.getInstance().logEvent("click_topic_list_stickied_item");
                    }
                    boolean isVideoTopic = false;
                    // The topic opens as a video topic only when getVoice() returns a non-empty
                    // collection.
                    if (!CollectionUtils.isEmpty(data.getVoice())) {
                        isVideoTopic = true;
                    }
                    AppHelper.openTopicDetail(hostActivity, data.getPostID(), isVideoTopic);
                    // The category id is logged, or 0 when the item has no category.
                    if (data != null && data.getCategory() != null) {
                        Analytics.getInstance().logEvent("topic_category", data.getCategory().getCategoryID());
                    } else {
                        Analytics.getInstance().logEvent("topic_category", 0);
                    }
                }
            }
        });
    }

    /**
     * Installs the custom title bar. Both back buttons finish the activity, the filter shows the
     * current sort, the message button opens the message centre with the app-wide counts, and the
     * post button runs the publishing checks.
     */
    @Override
    protected void initTitle(TitleBar titleBar) {
        super.initTitle(titleBar);
        setRefreshButtonVisible(false);
        titleBar.setLeftLayout(R.layout.include_topiclist_titlebar_left);
        titleBar.setRightLayout(R.layout.include_topiclist_titlebar_right);

        backHeader = (RelativeLayout) titleBar.findViewById(R.id.rl_header_back);
        sysBackBtn = (Button) titleBar.findViewById(R.id.sys_header_back);
        sysBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        leftLayout = (LinearLayout) titleBar.findViewById(R.id.ll_topic_left);
        backHeader.setVisibility(View.GONE);

        topicBackBtn = (Button) titleBar.findViewById(R.id.topic_back);
        leftLayout.setVisibility(View.VISIBLE);
        topicBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        filterView = (FilterCheckedTextView) titleBar.findViewById(R.id.filter_tv);
        String text;
        // The label follows the restored sortType. Any value other than create time or essence
        // shows the active-time label.
        if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            text = hostActivity.getString(R.string.filter_createtime);
        } else if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            text = hostActivity.getString(R.string.filter_essence);
        } else {
            text = hostActivity.getString(R.string.filter_activetime);
        }
        filterView.setText(text);
        filterView.setFilterItems(UtilsMenu.getTopicListFilterMenu(getActivity()));
        filterView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int filterIndex) {
                // The menu index is stored as sortType as is, so the order from
                // getTopicListFilterMenu must match the MENU_TOPIC_LIST ordinals. Before the pager
                // exists a full reload fetches with the new order; otherwise only the current page
                // is resorted and reloaded, and other pages pick up the order when selected.
                sortType = filterIndex;
                if (pageAdapter == null) {
                    onReload();
                } else {
                    getCurrentListFragment().setSortType(sortType);
                    scrollTabsTo(scrollableLayout.getMaxScrollY());
                    getCurrentListFragment().reload();
                }
                logFilterClick(filterIndex);
            }
        });

        msgCountView = (TextView) titleBar.findViewById(R.id.tv_msg);
        msgBtn = (ImageButton) titleBar.findViewById(R.id.img_msg);
        msgBtn.setVisibility(View.VISIBLE);
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openMessageCenter(hostActivity, HTApplication.getMsgCounts());
                logMessageCenterEntry();
            }
        });
        postBtn = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        // The post button is hidden when the category id is 0.
        postBtn.setVisibility(cateId == 0 ? View.GONE : View.VISIBLE);
        postBtn.setImageDrawable(com.simple.colorful.d.w(hostActivity, R.attr.drawableTitlePost));
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // 先验证登录
                if (!UserManager.getInstance().isLogin()) {
                    AppHelper.openLogin(hostActivity);
                    return;
                }

                // Each later check ends the tap: a topic already being submitted, a user status
                // that forbids posting (which shows the status dialog) or a permission request
                // still in flight. A null userStatus does not block the tap.
                if (PublishTopicHandler.getInstance().isSubmitting()) {
                    return;
                }

                if (userStatus != null && !isPublishAllowed(userStatus)) {
                    UserStatusHelper.showStatusDialog(getActivity(), userStatus.state, userStatus.msg);
                    return;
                }

                if (requestPending) {
                    return;
                }

                // 检查新人须知阅读状况
                if (regulationInfo != null &&
                        regulationInfo.isShowBbsRegulationTip() && !AppSettings.getInstance().isBbsRegulationRead()) {
                    // The regulation dialog can only be closed by confirming. Confirming marks it
                    // read, removes the delayed read-analytics runnable and goes on into
                    // startPublishFlow.
                    final TitledDialog dialog = new TitledDialog(hostActivity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(hostActivity.getString(R.string.bbs_regulation));
                    dialog.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    dialog.setMessage(regulationInfo.announceText);
                    dialog.setConfirmText(hostActivity.getString(R.string.user_confirm));
                    dialog.setConfirmListener(new TitledDialog.OnTitledConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppSettings.getInstance().setBbsRegulationRead(true);
                            AppFramework.getInstance().getMainHandler().removeCallbacks(regulationTipRunnable);
                            dialog.dismiss();
                            startPublishFlow();
                        }
                    });
                    dialog.showDialog();
                    Analytics.getInstance().logEvent("show_bbs_regulation");
                    // If the dialog stays open for 5000 ms, regulationTipRunnable logs the read
                    // event. Confirming earlier removes the runnable, so the event is logged only
                    // for a dialog shown that long.
                    AppFramework.getInstance().getMainHandler().postDelayed(regulationTipRunnable, 5000);
                    return;
                }

                startPublishFlow();
            }
        });
        publishFailTip = (TextView) titleBar.findViewById(R.id.tv_publish_topic_fail);

        // The badge is drawn now because msgCountView has just been found; refreshMsgCount does
        // nothing while that view is null.
        refreshMsgCount();
    }

    private Runnable regulationTipRunnable = new Runnable() {
        @Override
        public void run() {
            Analytics.getInstance().logEvent("read_bbs_regulation");
        }
    };

    /**
     * Uses the cached permission info for this user only when its stored hour for cateId equals
     * the current hour. A cached category entry opens the publisher at once, and a cached tip
     * title and message show the tip; both also send a background request with isNext false.
     * Anything else, such as a stale hour or no cache, sends a request with isNext true so
     * onRecConf opens the publisher or shows a tip.
     */
    private void startPublishFlow() {
        long uid = UserManager.getInstance().getUserid();
        CreatePowerInfo info = AppSettings.getInstance().getCreatePowerInfo(uid);
        String nowHour = DateUtil.getNowHour();

        Logger.v(TAG, "nowHour " + nowHour + " CreatePowerInfo " + info );
        // 优先检查缓存
        if (((info != null) && (info.topicCats != null) && info.topicCats.containsKey(cateId)) &&
                ((info.topicHours != null) && info.topicHours.containsKey(cateId) && (info.topicHours.get(cateId) != null) && info.topicHours.get(cateId).equals(nowHour))) {
            // 在指定版块发帖
            AppHelper.openPublishTopic(hostActivity, cateId, tagList, info.isvideo, info.isRich,info.isApp);
            requestPublishPermission(cateId,false);
        } else if ((info != null) && (info.topicTipMsg != null) && (info.topicTipTitle != null) && (info.topicHours != null) && info.topicHours.containsKey(cateId) &&
                (info.topicHours.get(cateId) != null) && info.topicHours.get(cateId).equals(nowHour)) {
            showTipDialog(info.topicTipTitle, info.topicTipMsg);
            requestPublishPermission(cateId,false);
        } else {
            requestPublishPermission(cateId,true);
        }
    }

    /**
     * 滑动列表到指定位置
     */
    private void scrollTabsTo(final int scrollY) {
        // The animation is posted, so it starts on a later pass of the main thread rather than
        // inside the listener that asked for it.
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollableLayout.animateScroll(scrollY).start();
            }
        });
    }

    /**
     * Only a successful status for a logged-in user can forbid posting. The expression reads as
     * (st non-null and succeeded and logged in) ? isAllowPublishTopic() : true, so a null or
     * failed status, or a logged-out user, counts as allowed.
     */
    private boolean isPublishAllowed(UserStatus st) {
        return st != null && st.isSucc() && UserManager.getInstance().isLogin() ? st.isAllowPublishTopic() : true;
    }

    /**
     * The user status is requested again on each resume for a logged-in user. The status event
     * handlers store it and may show the status dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLogin()) {
            ProfileManager.getInstance().requestUserStatus(UserManager.getInstance().getUserid());
        }
        updatePublishFailTip();
    }

    /**
     * The tip shows only when the stored flag is true, with false as the default, and the category
     * id is non-zero.
     */
    private void updatePublishFailTip() {
        boolean show = PreferenceHelper.getInstance().getBoolean("show_publish_topic_fail_tip", false);
        if (show && cateId != 0) {
            publishFailTip.setVisibility(View.VISIBLE);
        } else {
            publishFailTip.setVisibility(View.GONE);
        }
    }


    /**
     * The notification event is logged when system plus reply counts are above 0. Null counts take
     * the other branch.
     */
    private void logMessageCenterEntry() {
        MsgCounts counts = HTApplication.getMsgCounts();
        if ((counts != null) && ((counts.getSys() + counts.getReply()) > 0)) {
            Analytics.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            Analytics.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * The parameter hides the field of the same name. Any index other than active time or essence
     * is logged as publish time.
     */
    private void logFilterClick(int sortType) {
        if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
            Analytics.getInstance().logEvent("click_topic_list_filter_comment_time");
        } else if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            Analytics.getInstance().logEvent("click_topic_list_filter_digest");
        } else {
            Analytics.getInstance().logEvent("click_topic_list_filter_publish_time");
        }
    }

    /**
     * With a theme enabled, fixed drawables are tinted through ThemeUtils; otherwise icons and
     * backgrounds come from theme attributes. Compound drawable index 2 is the right drawable and
     * 0 the left, matching where each drawable was set just before.
     */
    @Override
    protected void updateTitleBarSkin() {
        super.updateTitleBarSkin();

        if (ThemeUtils.isThemeEnabled()) {
            msgBtn.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeUtils.applyIconTheme(getActivity(), msgBtn, R.drawable.ic_title_msg);

            filterView.setBackgroundResource(R.drawable.sl_title_bar_button);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
            ThemeUtils.applyDrawableTheme(getActivity(), filterView.getCompoundDrawables()[2]);

            postBtn.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeUtils.applyIconTheme(getActivity(), postBtn, R.drawable.ic_post);

            sysBackBtn.setBackgroundResource(R.drawable.sl_title_bar_button);
            sysBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeUtils.applyDrawableTheme(getActivity(), sysBackBtn.getCompoundDrawables()[0]);

            topicBackBtn.setBackgroundResource(R.drawable.sl_title_bar_button);
            topicBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeUtils.applyDrawableTheme(getActivity(), topicBackBtn.getCompoundDrawables()[0]);
        } else {
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, com.simple.colorful.d.w(getActivity(), R.attr.drawableTopicSpinner), null);
            filterView.setBackgroundResource(com.simple.colorful.d.y(getActivity(), R.attr.backgroundTitleBarButton));

            sysBackBtn.setCompoundDrawablesWithIntrinsicBounds(com.simple.colorful.d.w(getActivity(), R.attr.drawableTitleBack), null, null, null);
            sysBackBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), R.attr.backgroundTitleBarButton));

            topicBackBtn.setCompoundDrawablesWithIntrinsicBounds(com.simple.colorful.d.w(getActivity(), R.attr.drawableTitleBack), null, null, null);
            topicBackBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), R.attr.backgroundTitleBarButton));

            postBtn.setImageDrawable(com.simple.colorful.d.w(getActivity(), R.attr.drawableTitlePost));
            postBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), R.attr.backgroundTitleBarButton));

            msgBtn.setImageDrawable(com.simple.colorful.d.w(getActivity(), R.attr.drawableTitleMsg));
            msgBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(RECOMMEND_LIST_KEY, recommendTopics);
        outState.putParcelable(TOPIC_CATEGORY_KEY, topicCategory);
        outState.putInt(SORT_TYPE_KEY, sortType);
    }

    /**
     * Undoes the registrations from onCreate. Each receiver field is nulled after unregistering,
     * so a repeated call skips it.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        EventNotifyCenter.remove(callbackHandler);

        if (msgCountReceiver != null) {
            ReceiverRegistry.unregisterReceiver(msgCountReceiver);
            msgCountReceiver = null;
        }

        if (msgHideReceiver != null) {
            ReceiverRegistry.unregisterReceiver(msgHideReceiver);
            msgHideReceiver = null;
        }

        if (signInReceiver != null) {
            ReceiverRegistry.unregisterReceiver(signInReceiver);
            signInReceiver = null;
        }
    }

    /**
     * Handles the header buttons and the two floating buttons that setupListeners wired to this
     * fragment, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ic_add_class) {
            Analytics.getInstance().logEvent("click_topic_list_follow_board");
            toggleFollow();

        } else if (id == R.id.rly_header) {
            Analytics.getInstance().logEvent("click_topic_list_rule_page");
            AppHelper.openRulePage(hostActivity, cateId);

        } else if (id == R.id.btn_daren) {
            Analytics.getInstance().logEvent("click_topic_list_daren_center");
            AppHelper.openDarenCenter(hostActivity, cateId);

        } else if (id == R.id.btn_signin) {
            if (!UserManager.getInstance().isLogin()) {
                AppHelper.openLogin(hostActivity);
            } else {
                // The sign-in analytics are logged only before today's sign-in is recorded.
                if (!signedToday) {
                    Analytics.getInstance().logEvent("sign_in_category", cateId);
                    Analytics.getInstance().logEvent("click_topic_list_sign");
                }
                // A cached signInInfo is shown again without a new request. Otherwise the button
                // stays disabled until the sign-in event turns it back on.
                if (signInInfo != null) {
                    showSignInResult(signInInfo, signedToday);
                } else {
                    signInBtn.setClickable(false);
                    TopicRequestManager.getInstance().requestSignIn(cateId);
                }
            }

        } else if (id == R.id.btn_top) {
            // Back-to-top reloads the current page instead of scrolling it, then hides the button
            // with a 500 ms animation.
            getCurrentListFragment().reload();
            animHelper.hide(backToTopBtn, 500, 0);
            Analytics.getInstance().logEvent("click_topic_list_back_to_top");
        } else if (id == R.id.btn_sidebar) {
            // searchLevelListener is the host activity, set in onAttach.
            searchLevelListener.openSidebar();
            Analytics.getInstance().logEvent("click_topic_list_slide_bar_button");
        } else if (id == R.id.btn_search) {
            if (!UserManager.getInstance().isLogin()) {
                AppHelper.openLogin(hostActivity);
            } else if (topicCategory != null) {
                // Search is gated by level: a user below getIsSearch() gets a toast naming the
                // level needed. For example, a required level of 3 and a user level of 2 shows the
                // toast. Nothing happens while topicCategory is null.
                if (UserManager.getInstance().getLevel() < topicCategory.getIsSearch()) {
                    String msg = "抱歉！目前搜索只对" + topicCategory.getIsSearch() + "级以上的葫芦娃开放。";
                    AppHelper.showToast(hostActivity, msg);
                } else {
                    Analytics.getInstance().logEvent("search_category", cateId);
                    Analytics.getInstance().logEvent("click_topic_list_search");
                    Analytics.getInstance().logEvent("enter_topic_search_page");
                    AppHelper.openSearch(hostActivity, cateId);
                }
            }
        }
    }

    /**
     * tagId is set before the request so the result's tag id matches and onRecvTopicList accepts
     * it.
     */
    public void selectTag(long tagId) {
        this.tagId = tagId;
        loadTopics("0");
    }

    /**
     * Nothing is returned here. The result arrives as a module event carrying TAG, cateId and
     * tagId.
     */
    private void loadTopics(String start) {
        TopicRequestManager.getInstance().requestTopicList(TAG, cateId, tagId, sortType, start, PAGE_SIZE);
    }

    /**
     * Gets the fragment at the current pager position through the adapter's instantiateItem.
     * pageAdapter must already exist.
     */
    private SoftwareCateListFragment getCurrentListFragment() {
        return (SoftwareCateListFragment) pageAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    /**
     * Also copies the category's subscribe type into subscribeType. The button shows only for a
     * logged-in user, a known category whose type is neither Invalid nor ALWAYS, and a category
     * not yet followed. For example, type 2 with subscribed false shows it, and type 1 always
     * hides it.
     */
    private void updateFollowButton() {
        if (!UserManager.getInstance().isLogin() || topicCategory == null) {
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            subscribeType = topicCategory.getSubscribeType();
            if (subscribeType == ESubscribeType.Invalid.ordinal() || subscribeType == ESubscribeType.ALWAYS.ordinal()) {
                followBtn.setVisibility(View.INVISIBLE);
            } else {
                if (subscribed) {
                    followBtn.setVisibility(View.INVISIBLE);
                } else {
                    followBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The follow state is flipped before the request, and the button is disabled until the follow
     * response arrives. The request carries the new state.
     */
    private void toggleFollow() {
        subscribed = !subscribed;
        followBtn.setClickable(false);

        followRequest.setSubscribe(subscribed);
        followRequest.setCatId(cateId);
        followRequest.execute();
    }

    @Override
    public void onRequestStart(HttpResponse response) {
        super.onRequestStart(response);
    }

    /**
     * For a failed follow request (type 3), the early flip is undone, the button is enabled again
     * and redrawn. Failed sign-in requests go only to the base class.
     */
    @Override
    public void onRequestFail(HttpResponse response) {
        super.onRequestFail(response);
        if (response.getRequestType() == 3) {
            followBtn.setClickable(true);
            subscribed = !subscribed;
            updateFollowButton();
        }
    }

    public void setSubscribed(boolean isSubscribe) {
        this.subscribed = isSubscribe;
        updateFollowButton();
    }

    /**
     * Status 1 counts as success. Type 1 sets the sign-in label from signInRequest and enables the
     * button again. Type 3 confirms the follow change with a toast, hides the button after a
     * follow and enables it again. Any other status shows the server's error message.
     */
    @Override
    public void onRequestDone(HttpResponse response) {
        super.onRequestDone(response);
        if (response.getStatus() == 1) {
            if (response.getRequestType() == 1) {
                if (signInRequest.isSignedToday()) {
                    signedToday = true;
                    signInBtn.setClickable(true);
                    signInText.setText(R.string.signed);
                } else {
                    signInBtn.setClickable(true);
                    signInText.setText(R.string.signin);
                }
            } else if (response.getRequestType() == 3) {
                if (subscribed) {
                    AppHelper.showToast(hostActivity, "关注成功");
                    followBtn.setVisibility(View.INVISIBLE);
                } else {
                    AppHelper.showToast(hostActivity, "已取消关注");
                }
                followBtn.setClickable(true);
            }
        } else {
            AppHelper.showErrorToast(hostActivity, ErrorMessages.getMessage(response.getErrorCode(), response.getErrorMessage()));
        }
    }

    private void showPublishGuide() {
        int[] location = new int[2];
        // The highlight is placed from the post button's window coordinates, so the title bar must
        // be laid out when this runs.
        postBtn.getLocationInWindow(location);
        // The highlight starts ScreenUtils.dipToPx(hostActivity, 48) below the post button's window y
        // and is ScreenUtils.dipToPx(hostActivity, 106) tall.
        int top = location[1] + ScreenUtils.dipToPx(hostActivity, 48);
        RectF highlight = new RectF(0, top, ScreenUtils.getScreenWidth(hostActivity), top + ScreenUtils.dipToPx(hostActivity, 106));
        CaseView caseView = new CaseView(hostActivity);
        caseView.addRoundRectCase(highlight,
                R.drawable.img_guide_forum,
                ScreenUtils.dipToPx(hostActivity, 24),
                ScreenUtils.dipToPx(hostActivity, 45)).show();
    }

    /**
     * Receives module events. It is registered in onCreate and removed in onDestroy, and each
     * method is bound to one event by the message number in its annotation.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        // Applies a result only when its tag, cateId and tagId all match this fragment, so results
        // for another tag are ignored. On success it updates the category, refills the pinned list
        // and then builds the pager or passes the data to the current page. A failure during the
        // first load shows the failure state; later it only shows a toast.
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean success, String start, BbsTopic data, long cateId, long tagId) {
            if (TAG.equals(tag) && cateId == SoftwareCategoryFragment.this.cateId
                    && tagId == SoftwareCategoryFragment.this.tagId) {
                pullToRefreshLayout.onRefreshComplete();
                if (success && data != null && data.isSucc()) {
                    if (data.category != null) {
                        setCategory(data.category);
                    }
                    recommendTopics.clear();
                    if (!CollectionUtils.isEmpty(data.weightAndTopPost)) {
                        recommendTopics.addAll(data.weightAndTopPost);
                        recommendListView.setVisibility(View.VISIBLE);
                        recommendDivider.setVisibility(View.VISIBLE);
                        recommendAdapter.notifyDataSetChanged();

                        // The pinned ListView sits inside the scrolling layout, so its height is
                        // set to the sum of its item heights plus dividers. For example, 3 rows of
                        // 120px with 1px dividers give 360 + 2 = 362.
                        int totalHeight = 0;
                        for (int i = 0; i < recommendAdapter.getCount(); i++) {
                            View listItem = recommendAdapter.getView(i, null, recommendListView);
                            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params = recommendListView.getLayoutParams();
                        params.height = totalHeight + (recommendListView.getDividerHeight() * (recommendAdapter.getCount() - 1));
                        recommendListView.setLayoutParams(params);
                    } else {
                        recommendListView.setVisibility(View.GONE);
                        recommendDivider.setVisibility(View.GONE);
                    }

                    // The first successful result builds the pager, and the page whose tag equals
                    // tagId gets this data.
                    if (pageAdapter == null) {
                        initPageAdapter(data);
                    } else {
                        getCurrentListFragment().updateTopicInfo(data);
                    }
                    showContent();
                } else {
                    if (getLoadingState() == LoadingState.LOADING) {
                        showLoadFailed();
                    } else {
                        AppHelper.showErrorToast(hostActivity, "数据请求失败，请下拉刷新重试");
                    }
                }
            }
        }

        // Acts only while a request is pending and clears the flag for any arriving result. With
        // next false nothing else happens. With next true: permission 1 opens the publisher with
        // the returned video, rich and app flags, any other value shows the title and message, a
        // failed info shows its error, and a null info opens the publisher with all flags 0.
        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecConf(CreatePowerInfo info, String tag,boolean next,Object clickitem){
            Logger.v(TAG, "info " + info);
            if (requestPending) {
                requestPending = false;
                if (tag != null && tag.equals(TAG)) {
                    if(next) {
                        if ((info != null) && info.isSucc()) {
                            if (info.ispower == 1) {
                                AppHelper.openPublishTopic(hostActivity, cateId, tagList, info.isvideo, info.isRich, info.isApp);
                            } else {
                                showTipDialog(info.title, info.message);
                            }
                        } else if (info != null) {
                            String msg = ErrorMessages.getMessage(info.code, info.msg);
                            AppHelper.showErrorToast(hostActivity, msg);
                        } else {
                            AppHelper.openPublishTopic(hostActivity, cateId, tagList, 0,0,0);
                        }
                    }
                }
            }
        }

        // Ignores current values above total. The bar shows while current is below total, for
        // example 3 of 5 draws 60%, and hides once they are equal.
        @EventNotifyCenter.MessageHandler(message = 9713)
        public void showPublishTopicProgress(int current, int total) {
            Logger.v("TopicListFragment", "current: " + current + "total: " + total);
            if (current <= total) {
                publishProgress.setVisibility(View.VISIBLE);
                publishProgress.setMax(total);
                publishProgress.setProgress(current);
                if (current == total) {
                    publishProgress.setVisibility(View.GONE);
                }
            }
        }

        // Stores the latest status, possibly null, for the post button's check.
        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean succ, UserStatus info) {
            userStatus = info;
        }

        // Shows the status dialog only when a successful status for a logged-in user forbids
        // posting.
        @EventNotifyCenter.MessageHandler(message = 1800)
        public void onReceUserStatusInfo(UserStatus info) {
            if (info == null) {
                return;
            }
            if (!isPublishAllowed(info)) {
                UserStatusHelper.showStatusDialog(getActivity(), info.state, info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1801)
        public void onRecvUserStatusError() {
            AppHelper.showErrorToast(hostActivity, "主题发送失败，已保存至草稿箱");
        }

        // After login, the sign-in request gets the new user id before it runs, and the regulation
        // is fetched if not yet read.
        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            signInRequest.setUserId(UserManager.getInstance().getUserid());
            signInRequest.execute();
            if(!AppSettings.getInstance().isBbsRegulationRead()){
                TopicRequestManager.getInstance().requestBbsRegulation();
            }
        }

        // Only results for this category are applied. A successful result is cached for later taps
        // and shown. signedToday is read before it is set, so the first result uses the new
        // sign-in form and then marks the label signed.
        @EventNotifyCenter.MessageHandler(message = 9618)
        public void onReveSignInInfo(long catId, UserSignIn info) {
            if (cateId == catId) {
                signInBtn.setClickable(true);
                if ((info != null) && info.isSucc()) {
                    signInInfo = info;
                    showSignInResult(info, signedToday);
                    if (!signedToday) {
                        signInText.setText(R.string.signed);
                        signedToday = true;
                    }
                } else {
                    if (info != null) {
                        AppHelper.showErrorToast(hostActivity, info.msg);
                    } else {
                        AppHelper.showErrorToast(hostActivity, "网络问题，请重试");
                    }
                }
            }
        }

        // A failed regulation request keeps the earlier info.
        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onRecvBbsRegulationInfo(boolean suss, BbsRegulationInfo info) {
            if (suss) {
                regulationInfo = info;
            }
        }
    };

    /**
     * Binds the host activity as searchLevelListener. The cast requires the activity to implement
     * SearchLevelListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchLevelListener = (SearchLevelListener) activity;
    }

    private void hideMsgCount() {
        if (msgCountView != null) {
            msgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the badge from the app-wide message counts on each broadcast.
     */
    private class MsgCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMsgCount();
        }
    }

    /**
     * The badge ends INVISIBLE rather than GONE, since the second call overrides hideMsgCount.
     */
    private class MsgHideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
            msgCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears today's sign-in so the next tap signs in again. signInText is null-checked because
     * the receiver is registered in onCreate, before the views exist.
     */
    private class SignInResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            signedToday = false;
            if (signInText != null) {
                signInText.setText(R.string.signin);
            }
        }
    }

    /**
     * A count above 99 shows "99+", and zero or null counts hide the badge. For example, 150 shows
     * 99+ and 42 shows 42.
     */
    protected void refreshMsgCount() {
        if (msgCountView != null) {
            MsgCounts counts = HTApplication.getMsgCounts();
            long allCount = (counts == null) ? 0 : counts.getAll();

            if (allCount > 0) {
                msgCountView.setVisibility(View.VISIBLE);
                if (allCount > 99) {
                    msgCountView.setText("99+");
                } else {
                    msgCountView.setText(String.valueOf(counts.getAll()));
                }
            } else {
                msgCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the pager only once. An empty tagList finishes the host activity instead. pageTags is
     * copied from tagList only while empty, so the tabs keep their first order.
     */
    private void initPageAdapter(final BbsTopic topicInfo) {
        if (pageAdapter == null) {
            if (CollectionUtils.isEmpty(tagList)) {
                Logger.e(TAG, "software category tag list is null ");
                hostActivity.finish();
            } else {
                if (CollectionUtils.isEmpty(pageTags)) {
                    for (TagInfo tag : tagList) {
                        pageTags.add(tag);
                    }
                }

                pageAdapter = new ScrollablePageAdapter(getChildFragmentManager()) {

                    @Override
                    public PagerFragment getItem(int position) {
                        return createPageFragment(position);
                    }

                    @Override
                    public int getCount() {
                        return pageTags.size();
                    }

                    // Each page gets the current sortType and listCallback. Only the page whose
                    // tag id equals tagId receives the loaded topic data, and the other pages get
                    // null.
                    public ScrollableFragment createPageFragment(int position) {
                        TagInfo tag = pageTags.get(position);
                        ScrollableFragment fragment;
                        if (tag.getID() == tagId) {
                            fragment = SoftwareCateListFragment.newInstance(tag.getID(), sortType, topicInfo);
                        } else {
                            fragment = SoftwareCateListFragment.newInstance(tag.getID(), sortType, null);
                        }
                        ((SoftwareCateListFragment) fragment).setCallback(listCallback);
                        return fragment;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return pageTags.get(position).getName();
                    }
                };
                viewPager.setAdapter(pageAdapter);
                tabStrip.setViewPager(viewPager);
            }
        }
    }

    /**
     * The parameter hides the field. A toast with the experience gained appears only when today is
     * not yet recorded and the server says this is not the first sign-in today; otherwise a dialog
     * describes the streak. Each highlighted number's offsets are recorded just before it is
     * appended. For example, continueDays 5 follows a 7-character prefix, so it gets the range 7
     * to 8.
     */
    private void showSignInResult(UserSignIn info, boolean signedToday) {
        boolean firstSignToday = !signedToday && info.isFirstSignToday();
        if (!signedToday && !firstSignToday) {
            AppHelper.showToast(hostActivity,
                    String.format("签到成功！增加%d经验值！", info.experienceVal));
        } else {
            List<Pair<Integer, Integer>> range = new ArrayList<>();
            final LoadingDialog dialog = new LoadingDialog(hostActivity);
            dialog.setCancelable(false);
            View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_topic_sign_in, null);
            ((TextView) dialogView.findViewById(R.id.tv_title))
                    .setText(hostActivity.getString(R.string.sign_in_success));
            StringBuilder sb = new StringBuilder();
            sb.append("您已连续签到 ");
            String number = String.valueOf(info.continueDays);
            range.add(new Pair<>(sb.length(), sb.length() + number.length()));
            sb.append(number);
            // A repeat tap shows only the streak and the next reward, while a new sign-in also
            // shows the experience gained. A remainDaysToGetMoreExperiences of 0 selects the
            // top-reward text.
            if (signedToday) {
                if (info.remainDaysToGetMoreExperiences != 0) {
                    sb.append(String.format(" 天，再坚持%d天，每次签到可获得%d经验",
                            info.remainDaysToGetMoreExperiences, info.nextExperience));
                } else {
                    sb.append(" 天，已达最高奖励，请继续保持");
                }
            } else {
                sb.append(" 天，获得 ");
                number = String.valueOf(info.experienceVal);
                range.add(new Pair<>(sb.length(), sb.length() + number.length()));
                sb.append(number);
                if (info.remainDaysToGetMoreExperiences != 0) {
                    sb.append(String.format(" 经验，再坚持%d天，每次签到可获得%d经验",
                            info.remainDaysToGetMoreExperiences, info.nextExperience));
                } else {
                    sb.append(" 经验，已达最高奖励，请继续保持");
                }
            }
            TextView msgTV = (TextView) dialogView.findViewById(R.id.tv_msg);
            Spannable spannable = new SpannableStringBuilder(sb);
            for (Pair<Integer, Integer> pair : range) {
                // Each recorded range gets a theme color and 1.2 times the text size.
                // EXCLUSIVE_EXCLUSIVE keeps the spans from spreading to text next to them.
                spannable.setSpan(new ForegroundColorSpan(com.simple.colorful.d.getColor(hostActivity, R.attr.dialog_topic_sign_continue_day)),
                        pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(1.2f),
                        pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            msgTV.setText(spannable);
            dialogView.findViewById(R.id.tv_sign_rule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openSignRule(hostActivity);
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.tv_left_choice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.showCustomView(dialogView);
        }
    }

    /**
     * Replaces the category and redraws the header and follow button. tagList is replaced only
     * when the new category has tags, so a result without tags keeps the old ones. It then reports
     * to the host and shows the publish guide once, clearing its flag.
     */
    private void setCategory(TopicCategory tc) {
        topicCategory = tc;
        topicTitle.setTopicCategory(topicCategory);
        subscribed = topicCategory.getIsSubscribe() == 1;
        updateFollowButton();

        if (tc.getTags() != null && tc.getTags().size() > 0) {
            tagList.clear();
            for (int i = 0; i < tc.getTags().size(); i++) {
                TagInfo catTag = tc.getTags().get(i);
                tagList.add(catTag);
            }
        }

        searchLevelListener.updateTags(null, null);
        searchLevelListener.setSearchLevel(tc.getIsSearch());
        if (AppSettings.getInstance().isShowPublishGuide()) {
            showPublishGuide();
            AppSettings.getInstance().setShowPublishGuide(false);
        }
    }

    /**
     * Repeats the start-up requests: the first page, the sign-in status for a logged-in user, and
     * the regulation when the category is non-zero and the regulation is unread.
     */
    @Override
    protected void onReload() {
        super.onReload();
        loadTopics("0");
        if (UserManager.getInstance().isLogin()) {
            signInRequest.execute();
        }
        if (0 != cateId && UserManager.getInstance().isLogin()&&!AppSettings.getInstance().isBbsRegulationRead() ) {
            TopicRequestManager.getInstance().requestBbsRegulation();
        }
    }

    /**
     * Picks the tab strip colors directly for day or night mode, then redraws the pinned list so
     * its rows follow the new mode.
     */
    @Override
    protected void onThemeChanged(int mode) {
        super.onThemeChanged(mode);
        if (com.simple.colorful.d.isDayMode()) {
            tabStrip.setIndicatorColorResource(R.color.color_tertiary_green);
            tabStrip.setTextColorResource(R.color.topic_list_sliding_text);
            tabStrip.setUnderlineColor(hostActivity.getResources().getColor(R.color.color_split));
        } else {
            tabStrip.setIndicatorColorResource(R.color.color_tertiary_green_night);
            tabStrip.setTextColorResource(R.color.topic_list_sliding_text_night);
            tabStrip.setUnderlineColor(hostActivity.getResources().getColor(R.color.color_split_night));
        }
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void applyTheme(com.simple.colorful.a.a_2 builder) {
        super.applyTheme(builder);
        // The pinned list gets its own setter only when its adapter is a com.simple.colorful.b.
        if (recommendAdapter != null && recommendAdapter instanceof com.simple.colorful.b) {
            k setter = new k(recommendListView);
            setter.a((com.simple.colorful.b) recommendAdapter);
            builder.a(setter);
        }
        builder.ch(R.id.root_view, R.attr.backgroundDefault)
                .p(mTitleBar, R.attr.backgroundTitleBar)
                .a((TextView) leftLayout.findViewById(R.id.topic_back), R.attr.drawableTitleBack, 1)
                .b(filterView, android.R.attr.textColorPrimaryInverse)
                .a(filterView, R.attr.drawableTopicSpinner, 2)
                .d(postBtn, R.attr.drawableTitlePost)
                .d(msgBtn, R.attr.drawableTitleMsg)
                .a(topicTitle)
                .q(ruleHeader, R.attr.listSelector)
                .d(backToTopBtn, R.attr.drawableReturnTop)
                .d(sidebarBtn, R.attr.drawableRightSidebar)
                .ch(R.id.view_sliding_divider, R.attr.splitColorDim);

    }

    /**
     * Callbacks from the page fragments. The back-to-top button animates only when its visibility
     * actually changes, so repeated calls while scrolling do not restart the animation.
     */
    private SoftwareCateListFragment.CateListCallback listCallback = new SoftwareCateListFragment.CateListCallback() {
        @Override
        public void setBackToTopVisible(boolean isShow) {
            if (backToTopBtn != null) {
                if (isShow) {
                    if (backToTopBtn.getVisibility() != View.VISIBLE) {
                        backToTopBtn.setVisibility(View.VISIBLE);
                        animHelper.show(backToTopBtn, 500, 0);
                    }
                } else {
                    if (backToTopBtn.getVisibility() == View.VISIBLE) {
                        backToTopBtn.setVisibility(View.INVISIBLE);
                        animHelper.hide(backToTopBtn, 500, 0);
                    }
                }
            }
        }

        @Override
        public void onTopicClicked() {
            // After a topic tap, the header collapses to its maximum scroll after 600 ms.
            if (scrollableLayout != null) {
                scrollableLayout.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            scrollableLayout.animateScroll(scrollableLayout.getMaxScrollY()).start();
                        }

                    },
                        600);
            }
        }
    };

    /**
     * A dialog with a single confirm button that only dismisses it.
     */
    private void showTipDialog(String title,String message){
        TitledDialog dia = new TitledDialog(hostActivity);
        dia.setTitle(title);
        dia.setMessage(message);
        dia.setConfirmListener(dia::dismiss);
        dia.setConfirmText("朕知道了");
        dia.showDialog();
    }

    /**
     * Allows at most one permission request in flight. A call made while one is pending is
     * dropped, isNext included, and onRecConf clears the flag when the result arrives.
     */
    private void requestPublishPermission(long cateId,boolean isNext) {
        if (!requestPending) {
            requestPending = true;
            TopicRequestManager.getInstance().requestCreatePowerInfo(hostActivity,cateId, TAG,isNext,null);
        }
    }

}
