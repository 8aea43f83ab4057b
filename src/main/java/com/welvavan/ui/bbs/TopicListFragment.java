/*
 * Shows a pull-to-refresh, paged list of forum topics for one category, or a followed-topics feed
 * when the category id is 0, along with its title bar, header actions and publish flow. Topic
 * requests go out through TopicRequestManager, and replies come back as events to
 * mCallbackHandler. That handler drops replies for another tag, category or tag id, then merges
 * each page into mTopicList and notifies the adapter. Sign-in and subscribe use two reusable HTTP
 * requests whose replies reach onRequestDone and onRequestFail, told apart by request types 1 and
 * 3. The event handler and three broadcast receivers are registered in onCreate and removed in
 * onDestroy.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.HTApplication;
import com.welvavan.bbs.AppResources;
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
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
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
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.SearchAdapterFactory;
import com.welvavan.utils.ThemeUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.DateUtil;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.AppSettings;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.standard.TitledDialog;
import com.welvavan.widget.horizontalscroller.ScrollGestureListener;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.simple.colorful.b;
import com.simple.colorful.setter.k;
import com.system.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseLoadingFragment implements OnClickListener
{
    private static final String TAG = "TopicListFragment";
    private static final String CAT_ID_KEY = "CAT_ID";
    private static final String TOPIC_CATEGORY_KEY = "TOPIC_CATEGORY";
    private static final String SORT_TYPE_KEY = "SORT_TYPE";
    
    /**
     * Number of topics asked for per page; loadTopics passes it with every request, whether first
     * page or continuation.
     */
    private static final int PAGE_SIZE = 20;
    private Activity mActivity;
    private BaseAdapter mAdapter = null; // 主题列表适配器
    protected PullToRefreshListView mListView;
    private TopicCategory mCategory;     // 当前板块信息(包含Tag信息)
    /**
     * Tags of the current category minus the entry with id 0; setCategory rebuilds it and it is
     * handed to the publish editor, so the editor never gets the id-0 entry.
     */
    private List<TagInfo> tagList = new ArrayList<TagInfo>(); // 当前板块下的所有Tag列表

    /**
     * Backing list shared with the adapter: the adapter is built over mTopicList.posts, so the
     * list is changed in place (clear, add, remove) and never replaced after initListView. Its
     * start cursor and more flag drive load-more.
     */
    private BbsTopic mTopicList = new BbsTopic();       // 主题列表
    /**
     * Tag filter sent with every topic request; 0 asks for all tags. Replies carrying a different
     * tag id are ignored by onRecvTopicList.
     */
    private long mTagId; // 当前Tag ID
    /**
     * Category id from the arguments or saved state; 0 selects the followed feed, which hides the
     * category header, sidebar button, post button and publish-fail tip.
     */
    private long mCatId; // 当前板块ID
    /**
     * Ordinal of UtilsMenu.MENU_TOPIC_LIST sent as the sort parameter; it defaults to active time
     * and is saved and restored across recreation.
     */
    private int mSortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal(); // 排序方式

    /**
     * Last regulation info received through event 1042; the post button shows the regulation
     * dialog only when this is set, asks for the tip and the regulation has not been marked read.
     */
    private BbsRegulationInfo mRegulationInfo;
    
    //主题列表头部
    private TopicListTitle mTitleHeader; //大头部视图
    private LinearLayout mTopicLeftLayout; //二级页面的头部左边布局,放返回按钮
    private RelativeLayout mFollowHeader; // 一级页面标题栏布局
    private RelativeLayout mHeaderLayout; //头部布局
    private TextView mAddClassIcon; //添加关注按钮
    private LinearLayout mDarenBtn; //达人中心按钮
    private LinearLayout mSignInBtn; //签到按钮
    private LinearLayout mSearchBtn; //搜索按钮
    private TextView mSignInText; //签到文字显示
    private View mNoAttentionView;
    
    //标题栏按钮
    private TextView mPublishFailTip;
    private Button mBackBtn; //一级页面的返回按钮
    private Button mTopicBackBtn; //二级页面的返回按钮
    private FilterCheckedTextView mFilterView; //主题列表排序过滤器
    private ImageButton mPostBtn;
    private ImageButton mMsgBtn;
    private TextView mMsgCountView; // 未读消息数量
    
    private BroadcastReceiver mMsgCountReceiver;
    private BroadcastReceiver mMsgReadReceiver;
    private BroadcastReceiver mSignInReceiver;

    private ImageView mBtnTop; //返回顶部
    private ImageView mSidebarBtn; // 侧边栏唤起按钮
    
    /**
     * Cached sign-in reply from event 9618; once set, tapping sign-in shows the dialog from this
     * cache instead of sending another request.
     */
    private UserSignIn mSignInInfo; // 当前板块的签到信息
    
    /**
     * Reused for the initial sign-in status query (request type 1); onReload and the login event
     * run it again with the current user id.
     */
    private SignInRequest mSignInRequest = new SignInRequest(); // 每日签到请求
    /**
     * Reused for every follow toggle; request type 3 is how onRequestDone and onRequestFail
     * recognise its replies.
     */
    private SubscribeRequest mSubscribeRequest = new SubscribeRequest();    // 关注请求
    
    //用于标记当前板块是否已经签到
    boolean mSignedToday = false;

    // 关注类型
    enum ESubscribeType { Invalid, ALWAYS,  DEFAULT_NO, DEFAULT_YES };
    private int subscribeType = ESubscribeType.Invalid.ordinal(); //初始为无效关注
    /**
     * Flipped before the subscribe request is sent and flipped back on failure, so it briefly
     * holds the requested state rather than the confirmed one.
     */
    private boolean mIsSubscribed; //当前板块是否已订阅

    /**
     * Builds the fragment with the category id in its arguments; onCreate reads it only when there
     * is no saved state.
     */
    public static TopicListFragment newInstance(long catId) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();

        bundle.putLong(CAT_ID_KEY, catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the event handler for the whole fragment life, so list and publish events
        // arrive even while no view exists; onDestroy removes it.
        EventNotifyCenter.add(ModuleEvents.class, mCallbackHandler);

        mActivity = getActivity();

        mMsgCountReceiver = new MsgCountReceiver();
        mMsgReadReceiver = new MsgReadReceiver();
        mSignInReceiver = new SignInReceiver();

        ReceiverRegistry.registerMsgCountReceiver(mMsgCountReceiver);
        ReceiverRegistry.registerMsgClearReceiver(mMsgReadReceiver);
        ReceiverRegistry.registerSignInResetReceiver(mSignInReceiver);

        // On first creation only the category id comes from the arguments. On recreation the topic
        // list, category and sort type are restored as well, which is why onCreateView skips the
        // initial load in that case.
        if (savedInstanceState == null) {
            mCatId = getArguments().getLong(CAT_ID_KEY, 0);
        } else {
            mCatId = savedInstanceState.getLong(CAT_ID_KEY, 0);
            mTopicList = savedInstanceState.getParcelable("topic_info");
            mCategory = savedInstanceState.getParcelable(TOPIC_CATEGORY_KEY);
            mSortType = savedInstanceState.getInt(SORT_TYPE_KEY, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(AppResources.LayoutRes.fragment_topic_list, container, false);

        // Expects initTitle to have already assigned mFollowHeader and mTopicLeftLayout; otherwise
        // this call dereferences null fields. Category 0 shows the top-level back header, any
        // other id the second-level one.
        updateHeaderVisibility(mCatId == 0);

        mTitleHeader = new TopicListTitle(mActivity);

        // 初始化Header控件
        mHeaderLayout = (RelativeLayout)mTitleHeader.findViewById(AppResources.IdRes.rly_header);
        mHeaderLayout.setOnClickListener(this);
        // Header buttons and both HTTP requests are set up only for a real category, so on the
        // followed feed (id 0) mAddClassIcon, mSignInBtn and mSignInText stay null.
        if(mCatId != 0)
        {
            mAddClassIcon = (TextView)mTitleHeader.findViewById(AppResources.IdRes.ic_add_class);
            mAddClassIcon.setOnClickListener(this);
            mDarenBtn = (LinearLayout)mTitleHeader.findViewById(AppResources.IdRes.btn_daren);
            mDarenBtn.setOnClickListener(this);
            mSignInBtn = (LinearLayout)mTitleHeader.findViewById(AppResources.IdRes.btn_signin);
            mSignInText = (TextView)mTitleHeader.findViewById(AppResources.IdRes.tv_signin);
            mSignInBtn.setOnClickListener(this);
            mSearchBtn = (LinearLayout)mTitleHeader.findViewById(AppResources.IdRes.btn_search);
            mSearchBtn.setOnClickListener(this);

            // 请求当前板块签到状态
            mSignInRequest.setRequestType(1);
            mSignInRequest.setCatId(mCatId);
            mSignInRequest.setUserId(UserManager.getInstance().getUserid());
            mSignInRequest.setCallback(this);

            if (UserManager.getInstance().isLogin()) {
                mSignInRequest.execute();
            }

            // 初始化关注请求
            mSubscribeRequest.setRequestType(3);
            mSubscribeRequest.setCallback(this);
        }

        // 填充主题列表
        initListView(v);

        // 统计当前板块
        Analytics.getInstance().logEvent("page_category", String.valueOf(mCatId));

        // 返回顶部
        mBtnTop = (ImageView) v.findViewById(AppResources.IdRes.btn_top);
        mBtnTop.setOnClickListener(this);

        // 初始化侧边栏Sidebar
        mSidebarBtn = (ImageView) v.findViewById(AppResources.IdRes.btn_sidebar);
        mSidebarBtn.setOnClickListener(this);
        mSidebarBtn.setVisibility(mCatId == 0 ? View.GONE : View.VISIBLE); // 只在二级菜单中显示Sidebar按钮

        // 发布主题进度条
        mPublishProgress = (ProgressBar) v.findViewById(AppResources.IdRes.pb_publishing_topic);

        //无关注提示
        mNoAttentionView = v.findViewById(AppResources.IdRes.rly_show_no_attention);

        // After recreation the saved mTopicList is already in the adapter, so only the header and
        // follow state are redrawn from the restored category. A fresh start shows the loading
        // state and requests the first page with start "0".
        if ( savedInstanceState != null )
        {
            if ( mCategory != null )
            {
                // 重建板块标题栏(只在重建Activity时使用(如屏幕旋转));第一次进入时不会调用
                mTitleHeader.setTopicCategory(mCategory);
                // 更新跟随状态
                mIsSubscribed = mCategory.getIsSubscribe() == 1;
                updateSubscribeView();
            }
        }
        else
        {
            // 显示加载状态(首次启动时)
            showLoading();
            // 加载主题列表数据(首次启动时)
            loadTopics("0");
        }

        // The regulation text is fetched only in a real category, for a logged-in user who has not
        // yet confirmed it; the reply arrives through event 1042.
        if ((0 != mCatId) && UserManager.getInstance().isLogin() && !AppSettings.getInstance().isBbsRegulationRead()){
            TopicRequestManager.getInstance().requestBbsRegulation();
        }
        
        // Pre-fetches the publish permission with isnext false, so the reply is only cached and no
        // editor opens.
        if(UserManager.getInstance().isLogin())
            requestCreatePower(mCatId , false);
        return v;
    }
    
    /**
     * Shows exactly one of the two back-button layouts; isFollow is true for category 0.
     */
    private void updateHeaderVisibility(boolean isFollow){
        mFollowHeader.setVisibility(isFollow ? View.VISIBLE : View.GONE);
        mTopicLeftLayout.setVisibility(!isFollow? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initTitle(TitleBar commonTitle)
    {
        super.initTitle(commonTitle);

        // The title bar refresh button is hidden; refreshing happens by pull-down, the back-to-top
        // button or a filter change.
        setRefreshButtonVisible(false);

        //标题栏
        commonTitle.setLeftLayout(AppResources.LayoutRes.include_topiclist_titlebar_left);
        commonTitle.setRightLayout(AppResources.LayoutRes.include_topiclist_titlebar_right);

        mFollowHeader = (RelativeLayout)commonTitle.findViewById(AppResources.IdRes.rl_header_back);
        //返回键
        mBackBtn = (Button)commonTitle.findViewById(AppResources.IdRes.sys_header_back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTopicLeftLayout = (LinearLayout)commonTitle.findViewById(AppResources.IdRes.ll_topic_left);
        mTopicBackBtn = (Button)commonTitle.findViewById(AppResources.IdRes.topic_back);
        mTopicBackBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });;
        // 创建排序TextView 
        mFilterView = (FilterCheckedTextView)commonTitle.findViewById(AppResources.IdRes.filter_tv);
        
        // Chooses the filter label from the current sort type: create time and essence have their
        // own labels, and every other value, including the default, shows active time.
        String tvTitle = null;
        if (mSortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            tvTitle = mActivity.getString(AppResources.StringRes.filter_createtime);
        } else if (mSortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()){
            tvTitle = mActivity.getString(AppResources.StringRes.filter_essence);
        } else {
            tvTitle = mActivity.getString(AppResources.StringRes.filter_activetime);
        }
        
        mFilterView.setText(tvTitle);

        mFilterView.setFilterItems(UtilsMenu.getTopicListFilterMenu(getActivity()));
        
        mFilterView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
            
            @Override
            public void onFilterSelected(int filterIndex) {
                // 更新过滤方式
                mSortType = filterIndex;

                applySortType(filterIndex);
                
                // 刷新列表
                mListView.setRefreshing(true);
                loadTopics("0");

                // 统计过滤方式
                trackFilterClick(filterIndex);
            }
        });
        
        // 未读消息数量
        mMsgCountView = (TextView)commonTitle.findViewById(AppResources.IdRes.tv_msg);
        // 右侧消息中心图标
        mMsgBtn = (ImageButton)commonTitle.findViewById(AppResources.IdRes.img_msg);
        mMsgBtn.setVisibility(View.VISIBLE);
        mMsgBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Opens the message center with the app-wide counts, then logs whether there were
            	// unread system or reply messages at that moment.
            	AppHelper.openMessageCenter(mActivity, HTApplication.getMsgCounts());
				enterMessageCenter();
            }
        });
        
        //右侧发帖按钮
        mPostBtn = (ImageButton)commonTitle.findViewById(AppResources.IdRes.sys_header_flright_img);
        // Posting is only offered inside a category; the followed feed (id 0) hides the button.
        mPostBtn.setVisibility(mCatId == 0 ? View.GONE : View.VISIBLE); // 在主版中隐藏发帖按钮
        mPostBtn.setImageDrawable(com.simple.colorful.d.w(mActivity, AppResources.AttrRes.drawableTitlePost));
        mPostBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v1)
            {
                // Checks run in this order: login, no publish already submitting, user status
                // allows posting, no create-power request pending, then the optional regulation
                // dialog before tryPublishTopic.
                if(!UserManager.getInstance().isLogin()) { // 检测是否已经登录
                    AppHelper.openLogin(mActivity);
                } else if (!PublishTopicHandler.getInstance().isSubmitting()) { // 检测是否有主题正在发送中
                    // 检测禁言状态
                    if (mUserStatus != null && !isPublishAllowed(mUserStatus)) {
                    	UserStatusHelper.showStatusDialog(getActivity(), mUserStatus.state, mUserStatus.msg);
                        return;
                    }

                    // While a create-power request is in flight, taps are dropped so a second
                    // editor cannot open when its reply arrives.
                    if( mCreatePowerPending )
                        return;

                    // The dialog cannot be cancelled or closed by touching outside, so the user
                    // has to confirm. Confirming marks the regulation read and goes on to publish.
                    if( mRegulationInfo != null && mRegulationInfo.isShowBbsRegulationTip() && !AppSettings.getInstance().isBbsRegulationRead() )
                    {
                        final TitledDialog dialog = new TitledDialog(mActivity);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(mActivity.getString(AppResources.StringRes.bbs_regulation));
                        dialog.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        dialog.setMessage(mRegulationInfo.announceText);
                        dialog.setConfirmText(mActivity.getString(AppResources.StringRes.user_confirm));
                        dialog.setConfirmListener(new TitledDialog.OnTitledConfirmListener() {
                            @Override
                            public void onConfirm() {
                                AppSettings.getInstance().setBbsRegulationRead(true);
                                // Cancels the delayed read event when the user confirms before the
                                // 5000 ms delay, so that event is logged only when the dialog
                                // stayed open at least 5 seconds.
                                AppFramework.getInstance().getMainHandler().removeCallbacks(mRegulationRunnable);
                                dialog.dismiss();
                                tryPublishTopic();
                            }
                        });
                        dialog.showDialog();
                        Analytics.getInstance().logEvent("show_bbs_regulation");
                        AppFramework.getInstance().getMainHandler().postDelayed(mRegulationRunnable,5000);
                    }
                    else
                    {
                        tryPublishTopic();
                    }
                }
            }
        });
        //显示发帖失败提示
        mPublishFailTip = (TextView)commonTitle.findViewById(AppResources.IdRes.tv_publish_topic_fail);

        updateMsgCount();
    }

    /**
     * 尝试发帖
     */
    private void tryPublishTopic()
    {
        long uid = UserManager.getInstance().getUserid();
        CreatePowerInfo info = AppSettings.getInstance().getCreatePowerInfo(uid);
        String nowHour = DateUtil.getNowHour();
        Logger.v(TAG, "nowHour " + nowHour + " CreatePowerInfo " + info);

        // Uses the cached permission only when it was stored in the current hour for this
        // category; DateUtil.getNowHour() must equal topicHours.get(mCatId). With a cache stamped
        // "14" and nowHour "15", the last branch asks the server and opens the editor from its
        // reply.
        if ((info != null)
                && (info.topicCats != null) &&info.topicCats.containsKey(mCatId)
                && (info.topicHours != null) && info.topicHours.containsKey(mCatId)
                && (info.topicHours.get(mCatId) != null) && info.topicHours.get(mCatId).equals(nowHour)){
            // 打开发帖对话框
            AppHelper.openPublishTopic(mActivity, mCatId, tagList, info.isvideo, info.isRich, info.isApp);

            // 若发生更新则进行数据同步
            requestCreatePower(mCatId , false);
        } else if ((info != null)
                && (info.topicTipMsg != null) && (info.topicTipTitle != null)
                && (info.topicHours != null) && info.topicHours.containsKey(mCatId)
                && (info.topicHours.get(mCatId) != null) && info.topicHours.get(mCatId).equals(nowHour)){
            // 显示提示对话框
            showAlert(info.topicTipTitle , info.topicTipMsg);

            // 若发生更新则进行数据同步
            requestCreatePower(mCatId , false);
        } else {
            // 请求数据同步(继续打开发表帖子对话框)
            requestCreatePower(mCatId , true);
        }
    }

    // 检测是否可发帖
    private boolean isPublishAllowed(UserStatus status) {
    	// Returns true (allowed) when the status is null, unsuccessful or the user is logged out;
    	// only a successful status for a logged-in user decides through isAllowPublishTopic.
    	return (status != null && status.isSucc() && UserManager.getInstance().isLogin()) ? status.isAllowPublishTopic() : true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // 刷新用户信息
        if(UserManager.getInstance().isLogin())
        {
            ProfileManager.getInstance().requestUserStatus(UserManager.getInstance().getUserid());
        }

        refreshPublishFailTip();
    }
    
    //刷新发布失败提示
    private void refreshPublishFailTip(){
        // A stored flag drives the failed-publish tip; it is shown only inside a category, never
        // on the followed feed.
        boolean show = PreferenceHelper.getInstance().getBoolean("show_publish_topic_fail_tip", false); 
        if(show && mCatId != 0){
            mPublishFailTip.setVisibility(View.VISIBLE);
        }else{
            mPublishFailTip.setVisibility(View.GONE);
        }
    }
    
    /**
     * 统计进入消息中心页面
     */
    private void enterMessageCenter()
	{
    	MsgCounts msgCounts = HTApplication.getMsgCounts();
		// Counts only system and reply messages when picking which entry event to log; a null
		// count object logs the no-notification event.
		if ((msgCounts != null) && (msgCounts.getSys() + msgCounts.getReply()) > 0) {
    		Analytics.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
		} else {
    		Analytics.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
		}
	}

    /**
     * 统计筛选列表项
     */
    private void trackFilterClick(int index)
    {
    	// 统计信息
    	if (index == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
    		Analytics.getInstance().logEvent("click_topic_list_filter_comment_time");
    	} else if (index == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
    		Analytics.getInstance().logEvent("click_topic_list_filter_digest");
    	} else { // 主题发布时间
    		Analytics.getInstance().logEvent("click_topic_list_filter_publish_time");
    	}
    }
    
    /**
     * 检测及应用当前主题
     */
    @Override
    protected void updateTitleBarSkin() {
        super.updateTitleBarSkin();
        
        // With a custom theme, each title bar icon is re-tinted through ThemeUtils. Compound
        // drawable index 2 is the right drawable (filter spinner) and index 0 the left one (back
        // arrows), in Android's left, top, right, bottom order.
        if (ThemeUtils.isThemeEnabled()) {
            // 消息中心
            mMsgBtn.setBackgroundResource(AppResources.DrawableRes.sl_title_bar_button);
            ThemeUtils.applyIconTheme(getActivity(), mMsgBtn, AppResources.DrawableRes.ic_title_msg);
            
            // 筛选
            mFilterView.setBackgroundResource(AppResources.DrawableRes.sl_title_bar_button);
            mFilterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(AppResources.DrawableRes.sl_topic_order_spinner), null);
            ThemeUtils.applyDrawableTheme(getActivity(), mFilterView.getCompoundDrawables()[2]);
            
            // 发贴
            mPostBtn.setBackgroundResource(AppResources.DrawableRes.sl_title_bar_button);
            ThemeUtils.applyIconTheme(getActivity(), mPostBtn, AppResources.DrawableRes.ic_post);
            
            // 返回按钮_1
            mBackBtn.setBackgroundResource(AppResources.DrawableRes.sl_title_bar_button);
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(AppResources.DrawableRes.ic_nav_back), null, null, null);
            ThemeUtils.applyDrawableTheme(getActivity(), mBackBtn.getCompoundDrawables()[0]);
            
            // 返回按钮_2
            mTopicBackBtn.setBackgroundResource(AppResources.DrawableRes.sl_title_bar_button);
            mTopicBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(AppResources.DrawableRes.ic_nav_back), null, null, null);
            ThemeUtils.applyDrawableTheme(getActivity(), mTopicBackBtn.getCompoundDrawables()[0]);
            
        } else {
            // 筛选
            mFilterView.setCompoundDrawablesWithIntrinsicBounds(null, null, com.simple.colorful.d.w(getActivity(), AppResources.AttrRes.drawableTopicSpinner), null);
            mFilterView.setBackgroundResource(com.simple.colorful.d.y(getActivity(), AppResources.AttrRes.backgroundTitleBarButton));
            
            // 返回按钮_1
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(com.simple.colorful.d.w(getActivity(), AppResources.AttrRes.drawableTitleBack), null, null, null);
            mBackBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), AppResources.AttrRes.backgroundTitleBarButton));
            
            // 返回按钮_2
            mTopicBackBtn.setCompoundDrawablesWithIntrinsicBounds(com.simple.colorful.d.w(getActivity(), AppResources.AttrRes.drawableTitleBack), null, null, null);
            mTopicBackBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), AppResources.AttrRes.backgroundTitleBarButton));
            
            // 发帖
            mPostBtn.setImageDrawable(com.simple.colorful.d.w(getActivity(), AppResources.AttrRes.drawableTitlePost));
            mPostBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), AppResources.AttrRes.backgroundTitleBarButton));
            
            // 消息中心
            mMsgBtn.setImageDrawable(com.simple.colorful.d.w(getActivity(), AppResources.AttrRes.drawableTitleMsg));
            mMsgBtn.setBackgroundResource(com.simple.colorful.d.y(getActivity(), AppResources.AttrRes.backgroundTitleBarButton));
        }
        
    }

    /**
     * Shared by the scroll gesture listener and the back-to-top click to fade the back-to-top
     * button in and out over 500 ms.
     */
    private AnimationHelper mAnimHelper = new AnimationHelper();

    //自定义加载更多
    protected InfiniteScrollListener mLoadMoreHelper;

    private void initListView(View view)
    {
        mListView = (PullToRefreshListView) view.findViewById(AppResources.IdRes.list);

        // The category header is a list header view only inside a category; header rows give a
        // null item in onItemClick and are ignored there.
        if(mCatId != 0)
        {
            // 主题非首页调用addHeader添加标题
            mListView.getRefreshableView().addHeaderView(mTitleHeader);
        }

        // 填充数据适配器
        mAdapter = SearchAdapterFactory.createAdapter(mActivity, (ArrayList<TopicItem>) mTopicList.posts);

        // 应用主题过滤方式
        if(0 == mCatId) {
            // 默认过滤方式为发帖时间
            applySortType(UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal());
        } else {
            applySortType(mSortType);
        }

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                 loadTopics("0");
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getItem goes through the list's own adapter, which includes header rows; a null
                // item (a header) does nothing.
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                
                if (data != null) {
                    // 设置板块名称(二级版块/主题详情中需要显示)
                    data.setCategoryName(mCategory == null ? "" : mCategory.getTitle());

                    // Only items with a non-negative post id open the detail page and are logged.
                    if (data.getPostID() >= 0) {

                        // 统计点击主题
                    	trackItemClick(data);

                        // A topic counts as a video topic when its voice list is non-empty, and
                        // that flag goes to the detail page.
                        boolean isVideoTopic = false;
                        if(!CollectionUtils.isEmpty(data.getVoice())) {
                            isVideoTopic = true;
                        }
                        AppHelper.openTopicDetail(mActivity, data.getPostID(), isVideoTopic);
                        
                        if (data != null && data.getCategory() != null) {
                        	Analytics.getInstance().logEvent("topic_category", data.getCategory().getCategoryID());
                        } else {
                        	Analytics.getInstance().logEvent("topic_category", 0);
                        }
                    }
                }
            }
        });
        
        mListView.setAdapter(mAdapter);
         
        mLoadMoreHelper = new InfiniteScrollListener(mListView.getRefreshableView());
        mLoadMoreHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback()
        {
            @Override
            public void onLoadMore()
            {
                // Continues from the server's start cursor of the last page, falling back to "0"
                // when no cursor was received.
                String start = "0";
                if ((mTopicList != null) && (mTopicList.start != null)) {
                    start = mTopicList.start;
                }
                loadTopics(start);
            }

            @Override
            public boolean canLoadMore()
            {
                // Loading more is allowed only while the last reply's more field is positive; a
                // null list also marks loading complete so the helper stops waiting.
                if (mTopicList == null) {
                    mLoadMoreHelper.onLoadComplete();
                    return false;
                } else if (mTopicList.more > 0) {
                    return true;
                }

                return false;
            }
        });
        
        mListView.setOnScrollListener(mLoadMoreHelper);
        mListView.getRefreshableView().setOnTouchListener(new ScrollGestureListener(mActivity) {

            @Override
            public void onScrollUp() {
                // Scrolling up hides the back-to-top button once the first visible row is 0, and
                // shows it once that row is past 1. At row 1 neither branch runs and the button
                // keeps its state.
                if (mBtnTop.getVisibility() == View.VISIBLE && mListView.getRefreshableView().getFirstVisiblePosition() < 1) {
                    mAnimHelper.hide(mBtnTop, 500, 0);
                }

                if (mListView.getRefreshableView().getFirstVisiblePosition() > 1 && mBtnTop.getVisibility() != View.VISIBLE) {
                    mBtnTop.setVisibility(View.VISIBLE);
                    mAnimHelper.show(mBtnTop, 500, 0);
                }
            }

            @Override
            public void onScrollDown() {
                // Any downward scroll hides a visible back-to-top button at once, setting
                // INVISIBLE before the fade.
                if (mBtnTop.getVisibility() == View.VISIBLE) {
                    mBtnTop.setVisibility(View.INVISIBLE);
                    mAnimHelper.hide(mBtnTop, 500, 0);
                }
            }
            
        });
    }

    /**
     * 应用排序方式
     */
    private void applySortType(int sortType)
    {
        // Only the two known adapter classes take a sort type; any other adapter from
        // SearchAdapterFactory ignores it.
        if (mAdapter instanceof TopicWifiItemAdapter) {
            ((TopicWifiItemAdapter) mAdapter).setSortType(sortType);
        } else if (mAdapter instanceof Topic2GItemAdapter) {
            ((Topic2GItemAdapter) mAdapter).setSortType(sortType);
        }
    }

    /**
     * 统计列表单项点击
     */
	private void trackItemClick(TopicItem data)
	{
		// Notice items are checked before weighted ones, so an item that is both is logged as a
		// notice.
		if (data.isNotice()) {
    		Analytics.getInstance().logEvent("click_topic_list_notice_item");
    	} else if (data.isWeight()) {
    		Analytics.getInstance().logEvent("click_topic_list_stickied_item");
    	} else { // 普通主题
    		Analytics.getInstance().logEvent("click_topic_list_common_item");
    	}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves what onCreate restores; the keys must match those read there, including the
        // literal "topic_info" for the list.
        outState.putLong(CAT_ID_KEY, mCatId);
        outState.putParcelable("topic_info", mTopicList);
        outState.putParcelable(TOPIC_CATEGORY_KEY, mCategory);
        outState.putInt(SORT_TYPE_KEY, mSortType);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregisters the handler and all three receivers, nulling each receiver so a second call
        // does not unregister it twice.
        EventNotifyCenter.remove(mCallbackHandler);

        if (mMsgCountReceiver != null) {
            ReceiverRegistry.unregisterReceiver(mMsgCountReceiver);
            mMsgCountReceiver = null;
        }

        if (mMsgReadReceiver != null) {
            ReceiverRegistry.unregisterReceiver(mMsgReadReceiver);
            mMsgReadReceiver = null;
        }

        if (mSignInReceiver != null) {
            ReceiverRegistry.unregisterReceiver(mSignInReceiver);
            mSignInReceiver = null;
        }
    }

    /**
     * Only RESULT_OK triggers a reload from start "0"; other result codes leave the list as it is.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mListView.setRefreshing(true);
            loadTopics("0");
        }
    }

    @Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == AppResources.IdRes.ic_add_class) { // 关注按钮
        	Analytics.getInstance().logEvent("click_topic_list_follow_board");
        	// The follow button only subscribes in practice, since updateSubscribeView hides it
        	// whenever mIsSubscribed is true.
        	toggleSubscribe();
		} else if (id == AppResources.IdRes.rly_header) { // 版块首页
        	Analytics.getInstance().logEvent("click_topic_list_rule_page");
			AppHelper.openRulePage(mActivity, mCatId);
		} else if (id == AppResources.IdRes.btn_daren) { // 达人中心
        	Analytics.getInstance().logEvent("click_topic_list_daren_center");
			AppHelper.openDarenCenter(mActivity, mCatId);
		} else if (id == AppResources.IdRes.btn_signin) { // 每日签到按钮
			if (!UserManager.getInstance().isLogin()) {
				AppHelper.openLogin(mActivity);
			} else {
	            // The sign-in events are logged only before today's sign-in, but the dialog or
	            // request below runs on every tap.
	            if (!mSignedToday) {
					Analytics.getInstance().logEvent("sign_in_category", mCatId);
	        		Analytics.getInstance().logEvent("click_topic_list_sign");
				}
	            
				// With a cached sign-in reply the dialog is shown again without a request.
				// Otherwise the button is disabled until event 9618 enables it again, which stops
				// duplicate sign-in requests.
				if (mSignInInfo != null) {
					showSignInDialog(mSignInInfo, mSignedToday);
				} else {
					mSignInBtn.setClickable(false);
					TopicRequestManager.getInstance().requestSignIn(mCatId);
				}
	        }
		} else if (id == AppResources.IdRes.btn_top) { // 返回顶部
            // Back to top is done by a full reload from start "0", not by scrolling, so the list
            // returns to its first page.
            mListView.setRefreshing(true);
            loadTopics("0");

            mAnimHelper.hide(mBtnTop, 500, 0);

        	Analytics.getInstance().logEvent("click_topic_list_back_to_top");
		} else if (id == AppResources.IdRes.btn_sidebar) { // 唤起侧边栏
			mSidebarListener.openSidebar();

        	Analytics.getInstance().logEvent("click_topic_list_slide_bar_button");
		} else if (id == AppResources.IdRes.btn_search) { // 版块搜索
			if (!UserManager.getInstance().isLogin()) {
				AppHelper.openLogin(mActivity);
			} else if (mCategory != null) {
				// Search is gated by user level against the category's search level: level 3 with
				// an isSearch of 5 shows the toast, level 5 or above opens search. Nothing happens
				// while the category has not arrived.
				if (UserManager.getInstance().getLevel() < mCategory.getIsSearch()) {
					String msg = "抱歉！目前搜索只对" + mCategory.getIsSearch() + "级以上的葫芦娃开放。";
	                AppHelper.showToast(mActivity, msg);
	            } else {
					Analytics.getInstance().logEvent("search_category", mCatId);
	        		Analytics.getInstance().logEvent("click_topic_list_search");

	        		Analytics.getInstance().logEvent("enter_topic_search_page");
					AppHelper.openSearch(mActivity, mCatId);
				}
			}
		}
	}
    
    /**
     * 点击标签筛选
     * @param tagId 等于0返回所有
     */
    public void setTagFilter(long tagId)
    {
        // Changes the tag before reloading, so the reply's tag id must equal the new mTagId to
        // pass the filter in onRecvTopicList.
        mTagId = tagId; // 执行Tag过滤
        mListView.setRefreshing(true);
        loadTopics("0");
    }
    
    /**
     * 加载主题列表
     * 
     * @param start 起始位置
     */
    private void loadTopics(String start)
    {
        // An empty or null start is normalised to "0", the first-page cursor that onRecvTopicList
        // treats as a replace rather than an append.
        if (CollectionUtils.isEmpty(start)) {
            start = "0";
        }

        // 请求加载主题数据
        TopicRequestManager.getInstance().requestTopicList(TAG,
                mCatId,
                mTagId,
                mSortType,
                start, PAGE_SIZE);
    }
    
    /**
     * 更新关注按钮
     */
    private void updateSubscribeView()
    {
        // Logged out, or with no category yet, the follow button is hidden.
        if (!UserManager.getInstance().isLogin() || mCategory == null) {
            mAddClassIcon.setVisibility(View.INVISIBLE);
            return;
        }

        subscribeType = mCategory.getSubscribeType();
        // 不可关注的板块,隐藏关注按钮
        if (subscribeType == ESubscribeType.Invalid.ordinal() || subscribeType == ESubscribeType.ALWAYS.ordinal()) {
            mAddClassIcon.setVisibility(View.INVISIBLE);
        } else {
            if (mIsSubscribed) {
                mAddClassIcon.setVisibility(View.INVISIBLE);
            } else {
                mAddClassIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 提交订阅请求
     */
    private void toggleSubscribe()
    {
        // Flips the state before sending and disables the button, so only one subscribe request
        // runs at a time. onRequestFail flips it back and onRequestDone enables the button again.
        mIsSubscribed = !mIsSubscribed;
        mAddClassIcon.setClickable(false);
        mSubscribeRequest.setSubscribe(mIsSubscribed);
        mSubscribeRequest.setCatId(mCatId);
        mSubscribeRequest.execute();
    }
    
    @Override
    public void onRequestStart(HttpResponse response) {
        super.onRequestStart(response);
    }
    
    @Override
    public void onRequestFail(HttpResponse response) {
        super.onRequestFail(response);
        
        // Only a failed subscribe request is undone here; a failed sign-in status query just
        // leaves the label as it was.
        if (response.getRequestType() == 3) { // 关注请求
            mAddClassIcon.setClickable(true);
            // 更新跟随按钮状态
            mIsSubscribed = !mIsSubscribed;
            updateSubscribeView();
        }
    }

    /**
     * Lets the host set the follow state directly; mAddClassIcon must already be bound, which
     * happens only in category pages.
     */
    public void setSubscribed(boolean isSubscribe) {
        mIsSubscribed = isSubscribe;
        updateSubscribeView();
    }

    @Override
    public void onRequestDone(HttpResponse response)
    {
        super.onRequestDone(response);

        // Status 1 is the success case. Type 1 sets the sign-in label from the status query and
        // type 3 confirms a follow; every other status shows the server error text.
        if (response.getStatus() == 1) {
            if (response.getRequestType() == 1) { // 每日签到
                if (mSignInRequest.isSignedToday()) {
                    mSignedToday = true;
                    mSignInBtn.setClickable(true);
                    mSignInText.setText(AppResources.StringRes.signed);
                } else {
                    mSignInBtn.setClickable(true);
                    mSignInText.setText(AppResources.StringRes.signin);
                }
            } else if (response.getRequestType() == 3) { // 关注
                // A confirmed follow hides the button at once; an unfollow only shows a toast and
                // leaves the button as it is.
                if (mIsSubscribed) {
                    AppHelper.showToast(mActivity, "关注成功");
                    mAddClassIcon.setVisibility(View.INVISIBLE);
                } else {
                    AppHelper.showToast(mActivity, "已取消关注");
                }

                mAddClassIcon.setClickable(true);
            }
        } else {
            AppHelper.showErrorToast(mActivity, ErrorMessages.getMessage(response.getErrorCode(), response.getErrorMessage()));
        }
    }

    /**
     * 显示功能提示Guide页面
     */
    private void showGuide()
    {
        int [] locationOnScreen = new int[2];
        
        // Measures the post button's window position so the highlight starts 48 dp below its top
        // edge and extends 106 dp down across the full screen width.
        mPostBtn.getLocationInWindow(locationOnScreen);

        int top = locationOnScreen[1] + ScreenUtils.dipToPx(mActivity, 48);

        RectF bound = new RectF(0, top, ScreenUtils.getScreenWidth(mActivity), top + ScreenUtils.dipToPx(mActivity, 106));

        new CaseView(mActivity).addRoundRectCase(bound, AppResources.DrawableRes.img_guide_forum, ScreenUtils.dipToPx(mActivity, 24), ScreenUtils.dipToPx(mActivity, 45)).show();
    }

    // 侧边栏监听
    public interface SidebarListener
    {
        public void openSidebar();
        public void setTags(List<Long> tagId, List<String> tags);
        public void setSearchLevel(int level);
    }
    
    /**
     * Set in onAttach; sidebar opening, tag lists and search level are all pushed to the host
     * through it.
     */
    private SidebarListener mSidebarListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement SidebarListener; any other activity raises a
        // ClassCastException here.
        mSidebarListener = ((SidebarListener) activity);
    }
    
    private void hideMsgCount() {
        if (mMsgCountView != null) {
            mMsgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the total unread count, capped at "99+": 7 shows "7", 150 shows "99+", and 0 or a
     * null count object hides the badge.
     */
    protected void updateMsgCount() {
        if (mMsgCountView != null) {
            final MsgCounts msgCounts = HTApplication.getMsgCounts();
            long allCount = msgCounts == null ? 0 : msgCounts.getAll();
            if (allCount > 0) {
                mMsgCountView.setVisibility(View.VISIBLE);
                if (allCount > 99) {
                    mMsgCountView.setText("99+");
                } else {
                    mMsgCountView.setText(String.valueOf(msgCounts.getAll()));
                }
            } else {
                mMsgCountView.setVisibility(View.GONE);
            }
        }
    }
    
    private class MsgCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    private class MsgReadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
            // Marks the badge INVISIBLE right after hideMsgCount marked it GONE, so the badge
            // keeps its layout space.
            mMsgCountView.setVisibility(View.INVISIBLE);
        }
    }

    private class SignInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the signed-today flag and the label, so the next tap on sign-in is handled as
            // a first sign-in.
            mSignedToday = false;
            if (mSignInText != null) {
                mSignInText.setText(AppResources.StringRes.signin);
            }
        }
    }

    /**
     * 显示每日签到获得经验结果对话框
     * @param isSign 当前板块今天是否已经签到
     */
    private void showSignInDialog(UserSignIn info, boolean isSign) {
    	// A dialog appears for a repeat tap or the first successful sign-in of the day; otherwise
    	// only a toast with the experience gained appears.
    	if (isSign || (!isSign && info.isFirstSignToday())) { // 重复签到 / 首次签到
    		List<Pair<Integer, Integer>> position = new ArrayList<Pair<Integer,Integer>>();
    		
    		final LoadingDialog dialogManager = new LoadingDialog(mActivity);
			dialogManager.setCancelable(false);

	    	View view = LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.dialog_topic_sign_in, null);
	    	
	    	TextView tvTitle = (TextView) view.findViewById(AppResources.IdRes.tv_title);
	    	tvTitle.setText(mActivity.getString(AppResources.StringRes.sign_in_success));

    		// Span ranges are recorded before each number is appended. The prefix "您已连续签到 " is 7
    		// characters, so 12 days gives the range 7 to 9.
    		StringBuilder msg = new StringBuilder("您已连续签到 ");
    		String continueDays = String.valueOf(info.continueDays);
			Pair<Integer, Integer> pair = new Pair<Integer, Integer>(msg.length(), msg.length() + continueDays.length());
    		position.add(pair);
			msg.append(continueDays); // 天数
    		// A repeat tap shows the streak and what the next tier needs; a first sign-in also
    		// inserts the experience gained, with its own highlighted range.
    		if (isSign) {
				// A remainDaysToGetMoreExperiences of 0 means no higher tier remains, so the
				// maximum-reward text replaces the countdown.
				if (info.remainDaysToGetMoreExperiences != 0) {
		    		msg.append(String.format(" 天，再坚持%d天，每次签到可获得%d经验", info.remainDaysToGetMoreExperiences, info.nextExperience));
				} else {
		    		msg.append(" 天，已达最高奖励，请继续保持");
				}
			} else {
				msg.append(" 天，获得 ");

				String experience = String.valueOf(info.experienceVal);
				Pair<Integer, Integer> pair1 = new Pair<Integer, Integer>(msg.length(), msg.length() + experience.length());
				
    			position.add(pair1);
				msg.append(experience);

				if (info.remainDaysToGetMoreExperiences != 0) {
		    		msg.append(String.format(" 经验，再坚持%d天，每次签到可获得%d经验", info.remainDaysToGetMoreExperiences, info.nextExperience));
				} else {
		    		msg.append(" 经验，已达最高奖励，请继续保持");
				}
    		}
    		
	    	TextView tvMsg = (TextView) view.findViewById(AppResources.IdRes.tv_msg);
	    	
	    	Spannable spannable = new SpannableStringBuilder(msg);
    		// Each recorded range gets a themed colour and 1.2x size; the ranges line up only
    		// because they were taken from msg's length before each append.
    		for (Pair<Integer, Integer> p : position) {
    			spannable.setSpan(new ForegroundColorSpan(com.simple.colorful.d.getColor(mActivity, AppResources.AttrRes.dialog_topic_sign_continue_day)), p.first, p.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			spannable.setSpan(new RelativeSizeSpan(1.2f), p.first, p.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	    	tvMsg.setText(spannable);

	    	
        	view.findViewById(AppResources.IdRes.tv_sign_rule).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.openSignRule(mActivity);
					dialogManager.dismiss();
		    		
				}
			});

        	view.findViewById(AppResources.IdRes.tv_left_choice).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogManager.dismiss();
		    		
				}
			});

	    	dialogManager.showCustomView(view);
    	} else {
            AppHelper.showToast(mActivity, String.format("签到成功！增加%d经验值！", info.experienceVal));
		}
    }

    private void setCategory(TopicCategory tc)
    {
        // Clears the tag list first, so a category without tags leaves no stale tags for the
        // publish editor.
        tagList.clear();

        mCategory = tc;

        // 设置板块标题栏
        mTitleHeader.setTopicCategory(tc);
            
        // 更新跟随状态
        mIsSubscribed = mCategory.getIsSubscribe() == 1;
        updateSubscribeView();

        // 更新Tag数据
        if (tc.getTags() == null || tc.getTags().size() <= 0) {
            mSidebarListener.setTags(null, null);
        } else {
            ArrayList<String> titles = new ArrayList<String>();
            ArrayList<Long> ids = new ArrayList<Long>();
            // The sidebar gets every tag, including the one with id 0, while tagList skips id 0,
            // so the sidebar and the editor see different lists.
            for (int i = 0; i < tc.getTags().size(); i++) {
                TagInfo data = tc.getTags().get(i);

                titles.add(data.getName());
                ids.add(data.getID());

                // 过滤掉全部分类
                if (0 != data.getID()) {
                    tagList.add(data);
                }
            }
            mSidebarListener.setTags(ids, titles);
        }

        mSidebarListener.setSearchLevel(tc.getIsSearch());

        // 显示功能提示Guide
        if (AppSettings.getInstance().isShowPublishGuide()) {
            showGuide();
            AppSettings.getInstance().setShowPublishGuide(false);
        }
    }

    @Override
    protected void onReload()
    {
        super.onReload();

        // 重新获取当前板块下主题数据
        loadTopics("0");

        // 更新签到
    	if (UserManager.getInstance().isLogin()) {
            mSignInRequest.setUserId(UserManager.getInstance().getUserid());
            mSignInRequest.execute();
    	}

        if ((0 != mCatId)
                && UserManager.getInstance().isLogin()
                && !AppSettings.getInstance().isBbsRegulationRead()) {
            TopicRequestManager.getInstance().requestBbsRegulation();
        }
    }

    // 是否正在请求发帖权限
    private boolean mCreatePowerPending = false;

    private UserStatus mUserStatus; // 用户状态
    
    private CallbackHandler mCallbackHandler = new CallbackHandler() {
        
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ, String start, BbsTopic info, long cateId, long tagId) { // 主题列表数据返回
            // Replies for other screens (tag), another category or a tag filter changed since the
            // request are dropped; for example, a reply for tag 5 after switching to tag 0 is
            // ignored.
            if (!TAG.equals(tag) || (cateId != mCatId) || (tagId != mTagId)) {
                return;
            }

            setProgressVisible(false);

            mListView.onRefreshComplete();

            // The loading state tells first load from load-more: during the first load the full
            // failure view is shown, later only the load-more footer fails and a toast appears.
            if(!succ || mAdapter == null || info == null || !info.isSucc()) {
                // 数据请求失败
                if (getLoadingState() == LoadingState.LOADING) {
                    showLoadFailed();
                } else {
                    mLoadMoreHelper.onLoadFailed();
                	// 数据返回失败
                    AppHelper.showErrorToast(mActivity, "数据请求失败，请下拉刷新重试");
                }
                return;
            }

            refreshPublishFailTip();
            
            mLoadMoreHelper.onLoadComplete();
            

            // Cursor and more flag are taken from every successful reply, first page or not, and
            // canLoadMore and onLoadMore read them.
            mTopicList.start = info.start;
            mTopicList.more = info.more;
            
            // A null or "0" start replaces the list. Weighted and top posts come first, and the
            // first regular post is marked with setLine(1) to separate it; any other start appends
            // the page.
            if(start == null || start.equals("0")) {
                mTopicList.posts.clear();

                if (!CollectionUtils.isEmpty(info.weightAndTopPost)) {
                    mTopicList.posts.addAll(info.weightAndTopPost);
                    if(!CollectionUtils.isEmpty(info.posts)) {
                        info.posts.get(0).setLine(1);
                        mTopicList.posts.addAll(info.posts);
                    }
                } else {
                    mTopicList.posts.addAll(info.posts);
                }
                
                //如果正在发布主题
                if(PublishTopicHandler.getInstance().isSubmitting() && PublishTopicHandler.getInstance().getCatId() == mCatId){
                    TopicItem t = PublishTopicHandler.getInstance().getTopicItem();
                    if(t != null){
                    	int position = -1;
                    	for (int i = 0; i < CollectionUtils.size(mTopicList.posts); i++) {
                    		TopicItem topicItem = mTopicList.posts.get(i);
                    		if (!topicItem.isNotice() && !topicItem.isWeight()) {
								position = i;
                                topicItem.setLine(0);
								break;
							}
						}
                        // Example: with [notice, weighted, A, B] the pending item goes at index 2,
                        // before A; with only notices and weighted items it goes at the end.
                        if(-1 != position){
                            mTopicList.posts.add(position, t);
                        }
                        else{
                            mTopicList.posts.add(mTopicList.posts.size(), t);
                        }
                    }
                }

                // The empty-follow hint appears only on the followed feed when the first page has
                // no regular posts; pinned posts alone do not count.
                if (mCatId == 0 && CollectionUtils.isEmpty(info.posts)) {
                    mNoAttentionView.setVisibility(View.VISIBLE);
                } else {
                    mNoAttentionView.setVisibility(View.GONE);
                }
            } else {
                mTopicList.posts.addAll(info.posts);
            }
            
            // showContent leaves the loading view before the adapter refresh; category data is
            // applied after, so the header and tags follow the newest reply.
            showContent();
            mAdapter.notifyDataSetChanged();

            // 更新板块信息
            if (info.category != null) {
                setCategory(info.category);
            }

            if (mCatId == 0) {
                AppSettings.getInstance().setLastCatId(0);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecConf(CreatePowerInfo info,String tag,boolean next,Object clickitem) {
            Logger.v(TAG, "info " + info);

            // Replies that arrive while no request is pending from this fragment are ignored, and
            // the flag is cleared before the tag and next checks, so any reply unblocks the post
            // button.
            if( !mCreatePowerPending )
                return;
            mCreatePowerPending = false;

            // Only replies tagged for this fragment and asked for with isnext true go on to open
            // the editor; pre-fetch replies stop here.
            if ((tag == null) || !tag.equals(TAG) || !next) {
                return;
            }

            if ((info != null) && info.isSucc()) {
                // ispower equal to 1 allows posting with the returned media options; any other
                // value shows the server's title and message.
                if( info.ispower == 1 )
                {
                    AppHelper.openPublishTopic(mActivity, mCatId, tagList, info.isvideo, info.isRich, info.isApp);
                }
                else
                {
                    showAlert(info.title, info.message);//该版块不允许发主题
                }
            } else {
                // A failed reply with content shows its error; a null reply opens the editor with
                // all media options set to 0.
                if(info != null ) {
                    String msg = ErrorMessages.getMessage(info.code, info.msg);
                    AppHelper.showErrorToast(mActivity, msg);
                }
                else{
                    //没有权限限制
                    AppHelper.openPublishTopic(mActivity, mCatId, tagList, 0, 0, 0);
                }
            }
        }
        
        /**
         * 主题预效果
         */
        @EventNotifyCenter.MessageHandler(message = 606)
        public void showTopicPreEffect(TopicItem t, long cid) {
            // Adds the optimistic item only for this category, placed the same way as in
            // onRecvTopicList: before the first regular post, whose line is cleared.
            if(t == null || mCatId != cid){
                return;
            }
            
            int position = -1;
            for (int i = 0; i < mTopicList.posts.size(); i++) {
            	TopicItem topicItem = mTopicList.posts.get(i);
            	if (!topicItem.isNotice() && !topicItem.isWeight()) {
					position = i;
                    topicItem.setLine(0);
					break;
				}
			}
            if(-1 != position){
                mTopicList.posts.add(position, t);
            }
            else{
                mTopicList.posts.add(mTopicList.posts.size(), t);
            }
            mAdapter.notifyDataSetChanged();
        }
        
        /**
         * 删除主题预效果
         */
        @EventNotifyCenter.MessageHandler(message = 607)
        public void removeTopicPreEffect(TopicItem t, long cid) {
            // Removing the preview puts the separator line back on the first regular post; nothing
            // changes if the item was not in the list.
            if(t == null || mCatId != cid){
                return;
            }
            refreshPublishFailTip();
            boolean suc = mTopicList.posts.remove(t);
            if(suc){
            	for (int i = 0; i < mTopicList.posts.size(); i++) {
            		TopicItem topicItem = mTopicList.posts.get(i);
            		if (!topicItem.isNotice() && !topicItem.isWeight()) {
                        topicItem.setLine(1);
						break;
					}
				}
                mAdapter.notifyDataSetChanged();
            }
        }
        
        /**
         * 发帖成功
         */
        @EventNotifyCenter.MessageHandler(message = 9714)
        public void publishTopicSuccess(TopicItem t, long cid, long tagId){
            if(t == null || mCatId != cid){
                return;
            }
            //精华排序或者其他标签下移除刚发布的主题
            if(mSortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal() || (mTagId != 0 && mTagId != tagId)) {
                boolean suc = mTopicList.posts.remove(t);
                if(suc){
                	for (int i = 0; i < mTopicList.posts.size(); i++) {
                		TopicItem topicItem = mTopicList.posts.get(i);
                		if (!topicItem.isNotice() && !topicItem.isWeight()) {
                            topicItem.setLine(1);
							break;
						}
					}
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 9713)
        public void showPublishTopicProgress(int c, int t){
            Logger.v(TAG, "current: " + c + "total: " + t);
            // Progress outside the range (current above total) is ignored; for 3 of 5 the bar
            // shows 3/5, and at 5 of 5 it is hidden.
            if (c <= t) {
                mPublishProgress.setVisibility(View.VISIBLE);
                mPublishProgress.setMax(t);
                mPublishProgress.setProgress(c);
                if(c == t){
                    mPublishProgress.setVisibility(View.GONE);
                }
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long uid, boolean succ, UserStatus us) {
            mUserStatus = us;
        }

        @EventNotifyCenter.MessageHandler(message = 1800)
        public void onReceUserStatusInfo(UserStatus us) {
            // A null status or one that allows posting does nothing; only a muted or blocked
            // status shows the dialog.
            if (us == null || isPublishAllowed(us)) {
            	return;
            }

            UserStatusHelper.showStatusDialog(getActivity(), us.state, us.msg);
        }

        @EventNotifyCenter.MessageHandler(message = 1801)
        public void onRecvUserStatusError() {
            AppHelper.showErrorToast(mActivity, "主题发送失败，已保存至草稿箱");
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) { // 如果删除了主题池中的主题需要同步更新主题列表中的数据
            // Removes only the first item whose post id matches; an empty list returns at once.
            if (CollectionUtils.isEmpty(mTopicList.posts)) return;

            TopicItem removeItem = null;
            for (TopicItem ti : mTopicList.posts) {
                if (postId == ti.getPostID()) {
                   removeItem = ti;
                    break;
                }
            }
            
            if (removeItem != null) {
                mTopicList.posts.remove(removeItem);
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * 用户登录后拉取当前板块数据
         */
        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            // 更新签到
            mSignInRequest.setUserId(UserManager.getInstance().getUserid());
            // After login the sign-in query is sent with the new user id, and the regulation text
            // is fetched if it is still unread.
            mSignInRequest.execute();

            if (!AppSettings.getInstance().isBbsRegulationRead()) {
                TopicRequestManager.getInstance().requestBbsRegulation();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9618)
        public void onReveSignInInfo(long cat_id, UserSignIn signIn) {
            // Replies for other categories are ignored, and the button is enabled again for both
            // success and failure.
            if (mCatId != cat_id) return;

            mSignInBtn.setClickable(true);
            if ((signIn != null) && signIn.isSucc()) {
                mSignInInfo = signIn;
                // 显示签到提示对话框
                showSignInDialog(signIn, mSignedToday);
                if (!mSignedToday) {
                    mSignInText.setText(AppResources.StringRes.signed);
                    mSignedToday = true;
                }
            } else {
                if (signIn != null) {
                    AppHelper.showErrorToast(mActivity, signIn.msg);
                } else {
                    AppHelper.showErrorToast(mActivity, "网络问题，请重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onRecvBbsRegulationInfo(boolean suss , BbsRegulationInfo bbsRegulationInfo)
        {
            // A failed regulation reply keeps any earlier info instead of clearing it.
            if(suss)
            {
                mRegulationInfo = bbsRegulationInfo;
            }
        }
    };

    /**
     * Posted with a 5000 ms delay while the regulation dialog is open; confirming earlier removes
     * it.
     */
    private Runnable mRegulationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Analytics.getInstance().logEvent("read_bbs_regulation");
        }
    };

    
    @Override
    protected void applyTheme(com.simple.colorful.a.a_2 builder)
    {
        super.applyTheme(builder);
        
        // 主题列表
        if (mAdapter != null && mAdapter instanceof b) {
            k setter = new k(mListView.getRefreshableView());
            setter.a((b) mAdapter);
            builder.a(setter);
        }
        
        builder
        // 容器
            .ch(android.R.id.content, AppResources.AttrRes.backgroundDefault)
            .p(mTitleBar, AppResources.AttrRes.backgroundTitleBar)
            
        // 主题列表标题栏
            .a((TextView)mTopicLeftLayout.findViewById(AppResources.IdRes.topic_back), AppResources.AttrRes.drawableTitleBack , 1)
            .b(mFilterView, android.R.attr.textColorPrimaryInverse)
            .a(mFilterView, AppResources.AttrRes.drawableTopicSpinner, 2)
            .d(mPostBtn, AppResources.AttrRes.drawableTitlePost)
            .d(mMsgBtn, AppResources.AttrRes.drawableTitleMsg)
            
        // 主题列表头部
            .a(mTitleHeader)
            .q(mHeaderLayout, AppResources.AttrRes.listSelector)
        // 主题列表按钮
            .d(mBtnTop, AppResources.AttrRes.drawableReturnTop)
        // 侧边栏
            .d(mSidebarBtn, AppResources.AttrRes.drawableRightSidebar);
    }

    @Override
    protected void onThemeChanged(int mode)
    {
        super.onThemeChanged(mode);
        // Forces list rows to rebind so they take the new theme's resources.
        mAdapter.notifyDataSetChanged();
    }

    private void showAlert(String title, String msg) {
    	TitledDialog dia = new TitledDialog(mActivity);
    	dia.setTitle(title);
    	dia.setMessage(msg);
    	// Confirming only closes the dialog; nothing else happens.
    	dia.setConfirmListener(dia::dismiss);
    	dia.setConfirmText("朕知道了");
    	dia.showDialog();
    }

    /**
     * 请求发帖限制(服务器禁言等)
     */
    private void requestCreatePower(long cat_id , boolean isnext) {
        // Sends at most one create-power request at a time; a call while one is pending is dropped
        // along with its isnext value.
        if( !mCreatePowerPending ) {
            mCreatePowerPending = true;
            TopicRequestManager.getInstance().requestCreatePowerInfo(mActivity, cat_id, TAG, isnext, null);
        }
    }
    private ProgressBar mPublishProgress;
}
