/*
 * Shows the same paged list of preset space styles inside a fragment, with the album and camera
 * flags turned on in the adapter. The current background id is read from PreferenceHelper. reload
 * and loadMore send requests, and event 625 replaces or extends styleListInfo, adds or removes an
 * end-of-list footer, and refreshes the adapter. onResume and event 1281 both re-read the stored
 * background id, so the marked item follows changes made elsewhere. The handler is registered in
 * onCreate and removed in onDestroy.
 */
package com.welvavan.ui.profile;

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
import com.welvavan.Analytics;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceStyleListInfo;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.itemadapter.profile.SpaceRecommendAdapter;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.PreferenceHelper;
import com.simple.colorful.setter.k;

public class SpaceRecommendFragment extends BaseThemeFragment {
	/**
	 * Used as the page size for requests, and as the start threshold that decides between
	 * appending and replacing.
	 */
	private static final int PAGE_SIZE = 20;
	private PullToRefreshListView listView;
	private SpaceRecommendAdapter adapter;
	private InfiniteScrollListener loadMoreHelper;
	private BaseLoadingLayout loadingLayout;
	/**
	 * Stays null until the first successful 625 reply. After that it holds the accumulated list
	 * and the next start offset.
	 */
	private SpaceStyleListInfo styleListInfo;
	/**
	 * Tracks whether footView is attached, so the footer is added or removed at most once per
	 * change.
	 */
	private boolean footerShown = false;
	private Context mContext;
	private View footView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This context is used for the adapter, the footer text, screen measurements and toasts.
		mContext = getContext();
		EventNotifyCenter.add(ModuleEvents.class, messageHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_space_recommend, null);
		// Reset because each onCreateView builds a new list that has no footer yet.
		footerShown = false;
		footView = inflater.inflate(R.layout.layout_foot_view_toast, null);
		initFootView();
		initListView(view);
		initLoadingLayout(view);
		reload();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// adapter is null until onCreateView has run, so the check skips a resume that comes
			// before it.
			adapter.setBackgroundId(PreferenceHelper.getInstance().getInt("space_style_background_picture_id", 0));
		}
	}

	private void initFootView() {
		TextView tv = (TextView) footView.findViewById(R.id.tv_foot_view_tip);
		String tipStr = mContext.getResources().getString(R.string.theme_center_foot_tip);
		tv.setText(tipStr);
	}
	
	private void initListView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		adapter = new SpaceRecommendAdapter(mContext);
		adapter.setShowAlbum(true);
		adapter.setShowCamera(true);
		adapter.setBackgroundId(PreferenceHelper.getInstance().getInt("space_style_background_picture_id", 0));
		listView.getRefreshableView().setSelector(R.color.transparent);
		listView.setAdapter(adapter);
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: on a 1080 px screen at 3 px per dp, (360 − 36) × 1.5 gives an image
				// height of 486.
				int itemWidth = ScreenUtils.getScreenWidth(mContext) / 3;
				int imageHeight = (int) ((itemWidth - ScreenUtils.dipToPx(mContext, 12)) * 1.5);
				adapter.setImageHeight(imageHeight);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		
		loadMoreHelper = new InfiniteScrollListener(listView.getRefreshableView());
		loadMoreHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
			
			@Override
			public boolean canLoadMore() {
				// With no data yet, this ends the helper's pending load and refuses to page.
				if (styleListInfo == null) {
					loadMoreHelper.onLoadComplete();
					return false;
				}
				return styleListInfo.more > 0;
			}
		});
		listView.setOnScrollListener(loadMoreHelper);
	}
	
	private void initLoadingLayout(View view) {
		loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);
		loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener() {
			@Override
			public void onRetry(View view) {
				reload();
			}
		});
		loadingLayout.showLoading();
	}

	private void reload() {
		ProfileManager.getInstance().loadSpaceStyleList(0, PAGE_SIZE);
	}

	private void loadMore() {
		// The next page begins at the last reply's start value, or at 0 before any data has
		// arrived.
		ProfileManager.getInstance().loadSpaceStyleList(styleListInfo == null ? 0 : styleListInfo.start, PAGE_SIZE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(messageHandler);
		Analytics.getInstance().logEvent("click_profile_background_back");
	}

	private CallbackHandler messageHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 625)
		public void onRecvSpaceStyleList(boolean succ, SpaceStyleListInfo info) {
			listView.onRefreshComplete();
			loadMoreHelper.onLoadComplete();
			if (succ) {
				// Example: a reply with start 40 is appended, while a reply with start 0 or 20
				// replaces the list.
				if (info.start > PAGE_SIZE) {
					styleListInfo.start = info.start;
					styleListInfo.more = info.more;
					styleListInfo.spacelist.addAll(info.spacelist);
				} else {
					styleListInfo = info;
				}
				// Show the end-of-list footer only when nothing more can be loaded.
				if (styleListInfo.more <= 0) {
					if (!footerShown) {
						// Flipping the flag right before adding the footer keeps it in step with
						// the list, so a repeated end reply does not add the footer twice.
						footerShown = !footerShown;
						listView.getRefreshableView().addFooterView(footView);
					}
				} else {
					if (footerShown) {
						footerShown = !footerShown;
						listView.getRefreshableView().removeFooterView(footView);
					}
				}
				adapter.setSpaceList(styleListInfo.spacelist, styleListInfo.obtainedIds);
				loadingLayout.showContent();
			} else {
				// A failure before any content has shown switches to the retry page. Once content
				// is showing, only a toast appears.
				if (loadingLayout.getState() != LoadingState.CONTENT) {
					loadingLayout.showLoadFailed();
					if (info != null) {
						AppHelper.showToast(mContext, info.msg);
					}
				} else {
					AppHelper.showToast(mContext, info == null ? getString(R.string.str_network_not_capable) : info.msg);
				}
			}
		}

		// An own picture set as the background (the host's upload) leaves no preset marked.
		@EventNotifyCenter.MessageHandler(message = 1281)
		public void onRecvCustomSpace(boolean succ, com.welvavan.module.SimpleBaseInfo info, String fid) {
			if (succ) {
				// Only a success re-reads the stored id. A failure leaves the current mark
				// unchanged.
				adapter.setBackgroundId(PreferenceHelper.getInstance().getInt("space_style_background_picture_id", 0));
			}
		}
	};

	@Override
	protected void applyTheme(com.simple.colorful.a.a_2 builder) {
		super.applyTheme(builder);
		k setter = new k(listView.getRefreshableView());
		setter.a(adapter);
		builder.a(setter).ch(android.R.id.content, R.attr.backgroundDefault);
	}

	@Override
	protected void onThemeChanged(int themeId) {
		super.onThemeChanged(themeId);
		adapter.notifyDataSetChanged();
	}
}
