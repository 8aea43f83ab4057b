/*
 * Shows a paged list of forum topics for one fixed category and one tag, and keeps that list in
 * step with app-wide events. The fragment registers a CallbackHandler with EventNotifyCenter in
 * onCreate and removes it in onDestroy. Requests go out through TopicRequestManager marked with
 * TAG, and the handler applies only replies whose tag, category and tag id match this fragment.
 * Event handlers and public methods all change the one shared topicInfo.posts list and then notify
 * the adapter. Paging uses topicInfo.start as the cursor for the next request and topicInfo.more
 * to decide whether another page may be fetched.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.SearchAdapterFactory;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.horizontalscroller.ScrollGestureListener;
import com.simple.colorful.b;
import com.simple.colorful.a.a_2;
import com.simple.colorful.setter.k;

import java.util.ArrayList;

/**
 * Build instances with newInstance so that the tag, sort type and optional first data arrive as
 * arguments. onCreate reads them from the arguments unless a saved state exists.
 */
public class SoftwareCateListFragment extends ScrollableFragment {
    private static final String TAG = "SoftwareCateListFragment";

    /**
     * The same keys serve both the arguments bundle and the saved state, so onCreate can read
     * either source the same way.
     */
    private static final String SORT_TYPE_KEY = "SORT_TYPE";
    private static final String CURRENT_TAG_KEY = "CURRENT_TAG";
    private static final String TOPIC_INFO_KEY = "TOPIC_INFO";

    /**
     * Sent as the page size with every list request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Lets the host react to topic clicks and show or hide its back-to-top control.
     */
    public interface CateListCallback {
        void onTopicClicked();

        void setBackToTopVisible(boolean visible);
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private CateListCallback listCallback;

    protected BaseLoadingLayout loadingLayout;

    protected PullToRefreshListView listView;
    protected InfiniteScrollListener scrollListener;

    /**
     * Built in onCreateView by SearchAdapterFactory over topicInfo.posts.
     */
    private BaseAdapter adapter = null;

    private Context mContext;
    private BbsTopic topicInfo;

    /**
     * Never reassigned in the shown code, so every request and every event filter uses this one
     * category.
     */
    private long cateId = 43;
    private long tagId;
    /**
     * Holds an ordinal of UtilsMenu.MENU_TOPIC_LIST. It is sent with each request and passed to
     * the adapter.
     */
    private int sortType = 0;

    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ,
                                    String start, BbsTopic info,
                                    long cateID, long tagID) {

            // Replies to other requesters, categories or tags are ignored, even though every
            // fragment gets the same broadcast.
            if (SoftwareCateListFragment.TAG.equals(tag)
                    && cateID == cateId
                    && tagID == tagId) {

                // Stops the refresh indicator on success and on failure, since reload sets it
                // before requesting.
                listView.onRefreshComplete();
                if (succ && null != info && info.isSucc()) {
                    scrollListener.onLoadComplete();
                    topicInfo.start = info.start;
                    topicInfo.more = info.more;
                    // A null or "0" start means a first-page reply, which replaces the list. Any
                    // other start appends. For example, a reply for "0" clears and refills the
                    // list, and the next scroll to the end passes topicInfo.start as the new
                    // start, so that page is added below.
                    if (null != start && !start.equals("0")) {
                        topicInfo.posts.addAll(info.posts);
                    } else {
                        topicInfo.posts.clear();
                        topicInfo.posts.addAll(info.posts);
                        //add 待发送过程
                        if (PublishTopicHandler.getInstance().isSubmitting()) {
                            if (PublishTopicHandler.getInstance().getCatId() == cateId) {
                                TopicItem item = PublishTopicHandler.getInstance().getTopicItem();
                                if (null != item) {
                                    topicInfo.posts.add(0, item);
                                }
                            }
                        }
                    }
                    // Switches from the loading or failed page to the list.
                    loadingLayout.showContent();
                    adapter.notifyDataSetChanged();
                } else {
                    // In state 0 the retry page is shown. In any other state the current content
                    // stays and only a toast reports the failure. A later scroll to the end asks
                    // for the page again.
                    scrollListener.onLoadFailed();
                    if (loadingLayout.getState() == LoadingState.LOADING) {
                        loadingLayout.showLoadFailed();
                    } else {
                        AppHelper.showToast(mContext, "数据请求失败，请重试!");
                    }
                }
            }
        }

        // Puts a pending topic for this category at the top. No duplicate check is made here.
        @EventNotifyCenter.MessageHandler(message = 606)
        public void showTopicPreEffect(TopicItem item, long preCateId) {
            if (null != item && cateId == preCateId) {
                topicInfo.posts.add(0, item);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void removeTopicPreEffect(TopicItem item, long preCateId) {
            if (null != item && cateId == preCateId) {
                // The adapter is refreshed only when the item was actually in the list.
                boolean succ = topicInfo.posts.remove(item);
                if (succ) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9714)
        public void publishTopicSuccess(TopicItem topicItem, long createCateId, long createTagId) {
            if (null != topicItem && cateId == createCateId) {
                // The new topic stays unless the list shows the essence filter or a specific tag
                // other than the topic's own. A tagId of 0 keeps it for any tag. The adapter is
                // notified in both cases.
                if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()
                        || (tagId != 0 && tagId != createTagId)) {
                    topicInfo.posts.remove(topicItem);
                }

                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) {
            // Linear scan by post id. Only the first match is removed, and an empty list is
            // skipped.
            if (!CollectionUtils.isEmpty(topicInfo.posts)) {
                TopicItem findItem = null;
                for (TopicItem item : topicInfo.posts) {
                    if (postId == item.getPostID()) {
                        findItem = item;
                        break;
                    }
                }

                if (null != findItem) {
                    topicInfo.posts.remove(findItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * info may be null. onCreate then starts from an empty BbsTopic and the view loads the first
     * page.
     */
    public static SoftwareCateListFragment newInstance(long tag, int sortType, BbsTopic info) {
        SoftwareCateListFragment fragment = new SoftwareCateListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CURRENT_TAG_KEY, tag);
        bundle.putInt(SORT_TYPE_KEY, sortType);
        bundle.putParcelable(TOPIC_INFO_KEY, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    //<editor-fold desc="Android Lifecycle">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so events keep arriving for the fragment's
        // whole lifetime.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        mContext = getContext();
        // Saved state takes precedence over the arguments, so a recreated fragment keeps its tag,
        // sort and posts. The sort falls back to FILTER_ACTIVE_TIME.
        if (null == savedInstanceState) {
            tagId = getArguments().getLong(CURRENT_TAG_KEY, 0);
            sortType = getArguments().getInt(
                    SORT_TYPE_KEY,
                    UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
            topicInfo = getArguments().getParcelable(TOPIC_INFO_KEY);
        } else {
            tagId = savedInstanceState.getLong(CURRENT_TAG_KEY, 0);
            sortType = savedInstanceState.getInt(
                    SORT_TYPE_KEY,
                    UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
            topicInfo = savedInstanceState.getParcelable(TOPIC_INFO_KEY);
        }

        // Guarantees a non-null topicInfo for all later code, which reads it without checks.
        if (null == topicInfo) {
            topicInfo = new BbsTopic();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(
                AppResources.LayoutRes.include_default_loading_pull_list,
                container,
                false);

        loadingLayout = (BaseLoadingLayout) view.findViewById(AppResources.IdRes.base_loading_layout);

        listView = (PullToRefreshListView) view.findViewById(AppResources.IdRes.list);
        // Pull-to-refresh by gesture is off. reload still shows the indicator and requests the
        // first page.
        listView.setPullToRefreshEnabled(false);
        adapter = SearchAdapterFactory.createAdapter(mContext, (ArrayList) topicInfo.posts);
        // Must run after the adapter is created, because applySortType inspects the adapter's
        // type.
        applySortType(sortType);
        listView.setAdapter(adapter);
        // Created before setupListeners, which attaches the load-more callback to it.
        scrollListener = new InfiniteScrollListener(listView.getRefreshableView());
        listView.setOnScrollListener(scrollListener);
        setupListeners();
        // With no data, the first page is requested. With restored or passed-in posts, no request
        // is made, but a pending topic for this category is still put on top unless it is there.
        if (CollectionUtils.isEmpty(topicInfo.posts)) {
            loadingLayout.showLoading();
            loadTopics("0");
        } else {
            //add 待发送过程
            if (PublishTopicHandler.getInstance().isSubmitting()) {
                if (PublishTopicHandler.getInstance().getCatId() == cateId) {
                    TopicItem item = PublishTopicHandler.getInstance().getTopicItem();
                    // The contains check keeps the pending topic from being added twice when it is
                    // already in the restored posts.
                    if (null != item && !topicInfo.posts.contains(item)) {
                        topicInfo.posts.add(0, item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }
    //</editor-fold>

    private void setupListeners() {
        // Retry from the failed page restarts at the first page, which replaces the list.
        loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener() {

            @Override
            public void onRetry(View v) {
                loadTopics("0");
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTopics("0");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the clicked parent's adapter rather than the field.
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                // Rows with a negative post id are skipped, so local placeholders do not open a
                // detail page.
                if (null != data && data.getPostID() >= 0) {
                    Analytics.getInstance().logEvent("click_topic_list_common_item");
                    boolean isVideoTopic = false;
                    // A non-empty voice list is what marks the topic as a video topic for the
                    // detail page.
                    if (!CollectionUtils.isEmpty(data.getVoice())) {
                        isVideoTopic = true;
                    }
                    AppHelper.openTopicDetail(mContext, data.getPostID(), isVideoTopic);
                    // Logs the topic's category id, or 0 when it has none.
                    if (data != null && data.getCategory() != null) {
                        Analytics.getInstance().logEvent("topic_category", data.getCategory().getCategoryID());
                    } else {
                        Analytics.getInstance().logEvent("topic_category", 0);
                    }
                    if (listCallback != null) {
                        listCallback.onTopicClicked();
                    }
                }
            }
        });

        scrollListener.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {

            @Override
            public boolean canLoadMore() {
                // More pages are requested only while the last reply reported more > 0.
                return topicInfo.more > 0;
            }

            @Override
            public void onLoadMore() {
                String start = "0";
                // A null cursor falls back to "0", which reloads the first page and so replaces
                // the list.
                if (topicInfo.start != null) {
                    start = topicInfo.start;
                }
                loadTopics(start);
            }
        });

        listView.getRefreshableView().setOnTouchListener(new ScrollGestureListener(mContext) {

            @Override
            public void onScroll() {
                // The back-to-top control shows once the first visible row is past index 1 and
                // hides at rows 0 and 1. For example, first visible row 5 shows it and row 1 hides
                // it.
                if (listCallback != null
                        && listView.getRefreshableView().getFirstVisiblePosition() <= 1) {
                    listCallback.setBackToTopVisible(false);
                }

                if (listView.getRefreshableView().getFirstVisiblePosition() > 1
                        && listCallback != null) {
                    listCallback.setBackToTopVisible(true);
                }
            }

            @Override
            public void onScrollEnd() {
                // The control is hidden again whenever scrolling ends.
                if (listCallback != null) {
                    listCallback.setBackToTopVisible(false);
                }
            }
        });
    }

    private void loadTopics(String start) {
        // TAG and the ids sent here come back in the reply, which lets onRecvTopicList match it to
        // this fragment.
        TopicRequestManager.getInstance().requestTopicList(TAG, cateId, tagId, sortType, start, PAGE_SIZE);
    }

    public void reload() {
        // Shows the refresh indicator and requests page "0".
        listView.setRefreshing(true);
        loadTopics("0");
    }

    /**
     * 当前的tag id
     *
     * @return tag id
     */
    public long getTagId() {
        return tagId;
    }

    /**
     * Only stores the sort and passes it to the adapter. Nothing is fetched, so a caller must call
     * reload to get the list in the new order.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        applySortType(sortType);
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Adapters of any other type do not get the sort type.
     */
    private void applySortType(int sortType) {
        if (adapter instanceof TopicWifiItemAdapter) {
            ((TopicWifiItemAdapter) adapter).setSortType(sortType);
        } else if (adapter instanceof Topic2GItemAdapter) {
            ((Topic2GItemAdapter) adapter).setSortType(sortType);
        }
    }

    public void updateTopicInfo(BbsTopic info) {
        // A null or empty info is ignored and the current list stays. Otherwise the list is
        // replaced and scrolled back to the top.
        if (null != info && !CollectionUtils.isEmpty(info.posts)) {
            topicInfo.start = info.start;
            topicInfo.more = info.more;
            topicInfo.posts.clear();
            topicInfo.posts.addAll(info.posts);
            adapter.notifyDataSetChanged();
            listView.getRefreshableView().setSelection(0);
        }
    }

    public void setCallback(CateListCallback callback) {
        this.listCallback = callback;
    }

    @Override
    public void scrollBy(int y, long duration) {
        // do nothing
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // t is the top offset of the first visible child. It stays 0 when there is no list or no
        // child.
        int t = 0;
        boolean canScroll = false;
        if (listView != null && listView.getRefreshableView() != null) {
            View child = listView.getRefreshableView().getChildAt(0);
            if (child != null) {
                t = child.getTop();
            }
            canScroll = ViewCompat.canScrollVertically(listView.getRefreshableView(), direction);
        }

        // The result is false only when the list cannot scroll and the first child's top is at or
        // below 0. For example, a list at rest at the top with child top 0 gives false, and a
        // child top of -10 gives true even if the list reports that it cannot scroll.
        if (!canScroll && t >= 0) {
            canScroll = false;
        } else {
            canScroll = true;
        }
        return canScroll;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CURRENT_TAG_KEY, tagId);
        outState.putInt(SORT_TYPE_KEY, sortType);
        // A posts entry with a negative id is only a local placeholder at index 0, so it is
        // left out of a copy that is saved, while the shown list keeps it. Only the first element
        // is checked.
        BbsTopic savedInfo = topicInfo;
        if (!CollectionUtils.isEmpty(topicInfo.posts) && topicInfo.posts.get(0).getPostID() < 0) {
            savedInfo = new BbsTopic();
            savedInfo.start = topicInfo.start;
            savedInfo.more = topicInfo.more;
            savedInfo.weightAndTopPost = topicInfo.weightAndTopPost;
            savedInfo.category = topicInfo.category;
            // Copies every post after index 0. For example, 21 posts with a placeholder first save
            // 20.
            savedInfo.posts.addAll(topicInfo.posts.subList(1, topicInfo.posts.size()));
        }

        outState.putParcelable(TOPIC_INFO_KEY, savedInfo);
    }

    @Override
    public CharSequence getTitle(Resources res) {
        // No title is given for this fragment.
        return null;
    }

    @Override
    public String getTagName() {
        // No tag name is given for this fragment.
        return null;
    }

    //<editor-fold desc="ScrollableFragment">
    @Override
    protected void applyTheme(a_2 themeBuilder) {
        super.applyTheme(themeBuilder);
        // Theme setup goes beyond the base class only when the adapter exists and is an instance
        // of b.
        if (adapter == null || !(adapter instanceof b)) {
            return;
        }

        // The setter is built on the inner ListView, given the adapter, and added to themeBuilder.
        k setter = new k(listView.getRefreshableView());
        setter.a((b) adapter);

        themeBuilder.a(setter);
    }

    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        // Redraws the visible rows so that they take up the new theme.
        adapter.notifyDataSetChanged();
    }
    //</editor-fold>
}
