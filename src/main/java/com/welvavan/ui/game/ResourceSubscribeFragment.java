/*
 * Shows the user's resource subscriptions in a pull-to-refresh list with a clickable header, an
 * empty view, a retry layout and paging on scroll. Every load only sends a request through
 * HomeApi. The rows arrive later in the handler registered with EventNotifyCenter, which fills the
 * adapter and records the offset for the next page. That registration and the broadcast receiver
 * are added in onCreate and removed in onDestroy, so they outlive any one view. A broadcast from
 * the receiver reloads the first page, and the subscribe and unsubscribe results flip one row's
 * state by its app id.
 */
package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeApi;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.ResourceSubscribeListAdapter;
import com.welvavan.utils.InfiniteScrollListener;

public class ResourceSubscribeFragment extends BaseThemeFragment {

    private BaseLoadingLayout loadingLayout;
    private View mEmptyView;

    private PullToRefreshListView listView;
    private InfiniteScrollListener loadMoreHelper;

    private Context mContext;

    private ResourceSubscribeListAdapter subscribeAdapter;
    private ResourceSubscribeList subscribeList;

    /**
     * Offset passed by loadNextPage. It starts at 0 and is then copied from the start field of
     * each successful list response.
     */
    private int nextStart;
    private SubscribeReceiver refreshReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole fragment lifetime rather than per view, and paired with the
        // remove in onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, subscribeCallback);

        refreshReceiver = new SubscribeReceiver();
        ReceiverRegistry.registerSubscribeReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        // Both unregistrations come before super.onDestroy, so no reload or handler call reaches a
        // fragment that has finished destroying.
        ReceiverRegistry.unregisterReceiver(refreshReceiver);
        EventNotifyCenter.remove(subscribeCallback);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_resource_subscribe_list, container, false);
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);

        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
        mEmptyView = view.findViewById(R.id.rly_empty);

        View header = LayoutInflater.from(mContext).inflate(R.layout.header__resource_subscribe, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openSubscribeHeaderPage(mContext);
            }
        });
        // The header is added before setAdapter further down, which older ListView versions
        // require for header views.
        listView.getRefreshableView().addHeaderView(header);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }
        });

        loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener() {
            @Override
            public void onRetry(View v) {
                loadFirstPage();
            }
        });

        subscribeAdapter = new ResourceSubscribeListAdapter(getActivity());
        listView.setAdapter(subscribeAdapter);

        loadMoreHelper = new InfiniteScrollListener(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }


            @Override
            public boolean canLoadMore() {
                // With no list loaded yet, the helper's loading state is closed and false is
                // returned, so no page is requested. Otherwise the more flag of the last response
                // decides.
                boolean hasMore = false;
                if (subscribeList == null) {
                    loadMoreHelper.onLoadComplete();
                } else {
                    hasMore = subscribeList.more > 0;
                }
                return hasMore;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        // The loading state stays visible until the list handler calls showContent or
        // showLoadFailed. A list held from an earlier view is dropped, so a failure here shows the
        // reload layout.
        subscribeList = null;
        loadingLayout.showLoading();
        loadFirstPage();
        return view;
    }

    private void loadFirstPage() {
        // Offset 0 makes the handler replace the rows instead of appending them.
        HomeApi.getInstance().requestSubscribeList(0);
    }

    private void loadNextPage() {
        HomeApi.getInstance().requestSubscribeList(nextStart);
    }

    private class SubscribeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFirstPage();
        }
    }

    private CallbackHandler subscribeCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1809)
        public void onReceiveList(boolean succ, ResourceSubscribeList info, int nextStart) {
            // Both indicators are stopped before the outcome is checked, so neither the footer nor
            // the pull header stays spinning after a failure.
            loadMoreHelper.onLoadComplete();
            listView.onRefreshComplete();
            if (succ) {
                loadingLayout.showContent();
                subscribeList = info;
                subscribeAdapter.setAppList(info.appLists, nextStart == 0);
                ResourceSubscribeFragment.this.nextStart = subscribeList.start;

                if (nextStart == 0 && info.appLists.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            } else {
                // With nothing loaded yet, the whole page switches to the failure layout, whose
                // retry calls loadFirstPage. Once rows exist they stay on screen and only the
                // error info is shown.
                if (subscribeList == null) {
                    loadingLayout.showLoadFailed();
                } else {
                    AppHelper.showErrorInfo(mContext, info);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onResourceSubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            // On success the row matching appId is marked subscribed and the server's message is
            // shown. On failure the row is left unchanged.
            if (succ) {
                subscribeAdapter.updateSubscribeState(appId, true);
                AppHelper.showToast(mContext, info.msg);
            } else {
                AppHelper.showErrorInfo(mContext, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onResourceUnsubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            // Mirrors the subscribe handler, but clears the row's subscribed state.
            if (succ) {
                subscribeAdapter.updateSubscribeState(appId, false);
                AppHelper.showToast(mContext, info.msg);
            } else {
                AppHelper.showErrorInfo(mContext, info);
            }
        }
    };
}
