/*
 * Lists themes in a pull-to-refresh list that pages by start offset, and passes the id from
 * ThemeUtils.getThemeDressUpId to the adapter as the selected one. reload asks ProfileManager for
 * the first PAGE_SIZE themes, and loadMore continues from the last received start. Both results
 * arrive through themeListCallback, which is registered in onCreate and removed in onDestroy. The
 * handler replaces or extends the cached ThemeListInfo, toggles an end-of-list footer and
 * refreshes the adapter. A successful purchase event flips the owned flag of the matching cached
 * theme.
 */
package com.welvavan.ui.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.itemadapter.theme.ThemeAdapter;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.ThemeUtils;
import com.simple.colorful.a.a_2;
import com.simple.colorful.setter.k;

public class ThemeDressFragment extends BaseThemeFragment
{
	/**
	 * Number of themes asked for per request, and also the threshold that decides whether a
	 * response is appended or replaces the list.
	 */
	private final static int PAGE_SIZE = 20;

	/**
	 * Tracks whether footView is attached, so it is added or removed only when its state actually
	 * changes.
	 */
	private boolean footerAdded = false;
    private Context mContext;
    private ThemeAdapter themeAdapter;
    private PullToRefreshListView pullListView;
    /**
     * Last received page state, null until the first successful response. Its start is the offset
     * for the next loadMore, and more > 0 allows further loading.
     */
    private ThemeListInfo themeListInfo;
    private BaseLoadingLayout loadingLayout;
    private InfiniteScrollListener scrollListener;
    private View footView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getContext();
		EventNotifyCenter.add(ModuleEvents.class, themeListCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.activity_space_recommend, null);
        footView = inflater.inflate(R.layout.layout_foot_view_toast, null);
        // setupFootTip needs mContext, which is set in onCreate; that method runs before
        // onCreateView.
        setupFootTip();
        initLoadingLayout(root);
        initListView(root);
        // The first page is requested right away; the result arrives in onRecvThemeList.
        reload();
        return root;
    }

    private void initLoadingLayout(View root)
    {
        loadingLayout = (BaseLoadingLayout) root.findViewById(R.id.loading_layout);
        loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener()
        {
            @Override
            public void onRetry(View view)
            {
                reload();
            }
        });
        // The loading state shown here lets the failure branch of onRecvThemeList tell a first
        // load, which shows the failed layout, from a later load, which only toasts.
        loadingLayout.showLoading();
    }

    private void initListView(View root)
    {
        pullListView = (PullToRefreshListView) root.findViewById(R.id.listview);
        themeAdapter = new ThemeAdapter(mContext);
        int themeId = ThemeUtils.getThemeDressUpId();
        themeAdapter.setSelectId(themeId);
        pullListView.getRefreshableView().setSelector(com.welvavan.bbs.R.color.transparent);
        pullListView.setAdapter(themeAdapter);
        
        // Sizes come from the screen width, not the list's width: a third of it minus 12 dp, with
        // height 1.5 times the width. At 1080 px and density 3 this gives 360 - 36 = 324 wide and
        // 486 tall. The listener removes itself after the first layout, using the older method
        // name below API 16.
        pullListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int scrollWidth = ScreenUtils.getScreenWidth(mContext) / 3;
                int space = ScreenUtils.dipToPx(mContext, 12);
                // 根据列表宽度算出图片宽度（宽高比4:6）
                int imageWidth = scrollWidth - space;
                int imageHeight = (int) (imageWidth * 1.5);

                themeAdapter.setImageHeight(imageHeight);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    pullListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    pullListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
            }
        });
        scrollListener = new InfiniteScrollListener(pullListView.getRefreshableView());

        scrollListener.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback()
        {
            @Override
            public void onLoadMore()
            {
                loadMore();
            }
            @Override
            public boolean canLoadMore()
            {
                // With no list received yet, the pending load-more state is reset and false is
                // returned; otherwise loading continues while more > 0.
                boolean more = false;
                if (themeListInfo == null)
                {
                    scrollListener.onLoadComplete();
                }
                else if (themeListInfo != null)
                {
                    more = themeListInfo.more > 0;
                }
                return more;
            }
        });
        pullListView.setOnScrollListener(scrollListener);
    }

    private void setupFootTip()
    {
        TextView tv = (TextView) footView.findViewById(R.id.tv_foot_view_tip);
        String tipStr = mContext.getResources().getString(R.string.theme_center_foot_tip);
        tv.setText(tipStr);
    }

    private void reload()
    {
        // 皮肤列表
        ProfileManager.getInstance().requestThemeList(0, PAGE_SIZE);
    }

    private void loadMore()
    {
        // Continues from the start of the last response, or from 0 if none has arrived.
        ProfileManager.getInstance().requestThemeList((themeListInfo == null) ? 0 : themeListInfo.start, PAGE_SIZE);
    }

    @Override
    protected void applyTheme(a_2 builder)
    {
        super.applyTheme(builder);
        k listViewSetter = new k(pullListView.getRefreshableView());
        listViewSetter.a(themeAdapter);
        builder.a(listViewSetter).ch(android.R.id.content, R.attr.backgroundDefault);
    }

	@Override
	protected void onThemeChanged(int mode)
	{
		super.onThemeChanged(mode);
		// Redraws the rows after a theme mode change.
		themeAdapter.notifyDataSetChanged();
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(themeListCallback);
    }
    
    private CallbackHandler themeListCallback = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 783)
        public void onRecvThemeList(boolean succ, ThemeListInfo info)
		{
            // The pull-to-refresh indicator and the load-more state are reset on both success and failure.
            pullListView.onRefreshComplete();
            scrollListener.onLoadComplete();
            if (succ)
            {
                //主题滑动加载数据处理
				if (info.start > PAGE_SIZE)
                {
                    themeListInfo.start = info.start;
                    themeListInfo.more = info.more;
                    themeListInfo.list.addAll(info.list);
                }
                else
                {
                    themeListInfo = info;
                }
                // The footer tip is shown when no more pages remain. It is taken away once more is
                // positive again, for example after a refresh.
                if (themeListInfo.more <= 0)
                {
                    if (!footerAdded)
                    {
						footerAdded = !footerAdded;
                        pullListView.getRefreshableView().addFooterView(footView);
                    }
                }
                else
                {
                    if (footerAdded)
                    {
						footerAdded = !footerAdded;
                        pullListView.getRefreshableView().removeFooterView(footView);
                    }
                }
                // The full cached list is passed each time, together with obtainedIds.
                themeAdapter.setThemeData(themeListInfo.list, true, themeListInfo.obtainedIds);
                loadingLayout.showContent();
            }
            else
            {
                // A failure while the first-load indicator is up shows the retry layout. Otherwise
                // the current content stays and only a toast appears, with fallback text when info
                // is null.
                if (loadingLayout.getState() == LoadingState.LOADING)
                {
                    loadingLayout.showLoadFailed();
                    if (info != null)
                    {
                        AppHelper.showErrorToast(mContext, info.msg);
                    }
                }
                else
                {
                    AppHelper.showErrorToast(mContext,
                            info != null ? info.msg : getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 781)
        public void onBuyTheme(boolean succ, int themeId, SimpleBaseInfo data)
        {
            // Marks the bought theme as owned in the cached list, when a list has been received.
            if (succ && themeListInfo != null)
            {
                ThemeStyle temp;
                for (int i = 0; i < themeListInfo.list.size(); i++)
                {
                    temp = themeListInfo.list.get(i);
                    if (temp.id == themeId)
                    {
                        temp.isuse = 1;
                        break;
                    }
                }
            }
        }
    };
}
