/*
 * Lets the user choose a profile space background. It loads preset styles from ProfileManager page
 * by page into a pull-to-refresh list, and also lets the user pick an album picture or take a
 * photo, which goes through a crop step and is then uploaded. reload and loadMore send list
 * requests, and messageHandler receives the replies as event 625; it either replaces or extends
 * styleListInfo and passes the list to the adapter. Uploads run through UploadManager, which
 * reports back to onRequestDone and onRequestFail. A successful upload hands the file id to
 * ProfileManager.updateBackground, and the later event 1281 ends the busy state and finishes the
 * screen with a result.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppHelper;
import com.welvavan.AppPaths;
import com.welvavan.Analytics;
import com.welvavan.bbs.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.UploadManager;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceStyleListInfo;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.ui.itemadapter.profile.SpaceRecommendAdapter;
import com.welvavan.utils.CameraLauncher;
import com.welvavan.utils.CropResultHandler;
import com.welvavan.utils.InfiniteScrollListener;
import com.simple.colorful.setter.k;

import java.io.File;
import java.util.List;

public class SpaceRecommendActivity extends HTBaseActivity
{

	/**
	 * Used as the page size for every list request, and as the start threshold in
	 * onRecvSpaceStyleList that decides between appending and replacing.
	 */
	private static final int PAGE_SIZE = 20;
	public static final String PROFILE_INFO_EXTRA = "EXTRA_PROFILE_INFO";
	private PullToRefreshListView listView;
	private SpaceRecommendAdapter adapter;
	private InfiniteScrollListener loadMoreHelper;
	private BaseLoadingLayout loadingLayout;
	/**
	 * Stays null until the first successful 625 reply. After that it holds the accumulated
	 * spacelist and the start offset used for the next page.
	 */
	private SpaceStyleListInfo styleListInfo;
	private TextView albumButton, takePhotoButton;
	private Activity activity;
	/**
	 * Temporary crop target for an album pick. It is cleared once its upload starts, so later
	 * results cannot upload it again.
	 */
	private String photoPath;
	private ProfileInfo profileInfo;
	private UploadManager uploader = new UploadManager();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered before reload so that the 625 reply already has a receiver. onDestroy removes
		// it again.
		EventNotifyCenter.add(ModuleEvents.class, messageHandler);
		// Must be read before initListView, which uses it to mark the current background.
		profileInfo = getIntent().getParcelableExtra(PROFILE_INFO_EXTRA);
		activity = this;
		setContentView(R.layout.activity_space_recommend);
		initListView();
		initLoadingLayout();
		// Runs after initListView and initLoadingLayout, because the reply handler touches
		// listView, loadMoreHelper and loadingLayout.
		reload();
		initTitleBar();
		// onRequestDone only acts on responses with this request type 1.
		uploader.setRequestType(1);
		uploader.setCallback(this);
		setLoadingText("正在提交");
	}

	private void initLoadingLayout()
	{
		loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
		loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener()
		{
			@Override
			public void onRetry(View view)
			{
				reload();
			}
		});
		// The layout stays in the loading state until the first reply. onRecvSpaceStyleList checks
		// whether the state is CONTENT to choose between the failure page and a toast.
		loadingLayout.showLoading();
	}

	private void initTitleBar()
	{
		setTitleText("空间背景");
        titleRightView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(messageHandler);
		Analytics.getInstance().logEvent("click_profile_background_back");
	}

	/**
	 * Handles only RESULT_OK. Request 540 is an album pick and starts a crop into a new temp path.
	 * After that, any existing photoPath file is uploaded, and so is any file path returned by
	 * CropResultHandler.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 540 && data != null)
			{
				List<PictureUnit> photos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
				if (!CollectionUtils.isEmpty(photos))
				{
					// A new temp path is created for each pick, so earlier crops are never
					// overwritten.
					photoPath = AppPaths.createTempImagePath();
					String localPath = photos.get(0).localPath;
					AppHelper.startCrop(this, CropResultHandler.REQUEST_CROP, Uri.fromFile(new File(localPath)), Uri.fromFile(new File(photoPath)), 1f, 1f);
				}
			}
			// The crop target only exists once the crop screen has returned.
			if (FileUtils.exists(photoPath))
			{
				uploader.setFilePath(photoPath);
				uploader.execute();
				// Cleared here so the same crop file is not uploaded again by a later result.
				photoPath = null;
				setUploading(true);
			}
			// Whatever path CropResultHandler returns is uploaded only if that file exists on
			// disk.
			String cropPath = CropResultHandler.handle(resultCode, requestCode, data, activity, null, 1f, 1f);
			if (FileUtils.exists(cropPath))
			{
				uploader.setFilePath(cropPath);
				uploader.execute();
				setUploading(true);
			}
		}
	}

	/**
	 * Disables both picker buttons while an upload is running, so a second upload cannot start on
	 * top of it.
	 */
	private void setUploading(boolean show)
	{
		showLoading(show);
		albumButton.setEnabled(!show);
		takePhotoButton.setEnabled(!show);
	}

	@Override
	public void onRequestFail(HttpResponse response)
	{
		// A failure always clears the busy state. The toast falls back to the network string when
		// there is no response or no error message.
		setUploading(false);
		if (response != null)
		{
			AppHelper.showToast(activity, response.getErrorMessage() != null ? response.getErrorMessage() : getString(R.string.str_network_not_capable));
		}
		else
		{
			AppHelper.showToast(activity, getString(R.string.str_network_not_capable));
		}
	}
	
	@Override
	public void onRequestDone(HttpResponse response)
	{
		// Only the upload's own request type, set in onCreate, is handled here.
		if (response.getRequestType() == 1) {
			// Only status 1 carries an HTUploadInfo. Its fid becomes the new background; any other
			// status ends the upload with a toast.
			if (response.getStatus() == 1)
			{
				HTUploadInfo info = (HTUploadInfo) response.getData();
				// The busy state stays on after this call. It is cleared in onRecvCustomSpace once
				// event 1281 arrives.
				ProfileManager.getInstance().updateBackground(info.getFid());
			}
			else
			{
				setUploading(false);
				AppHelper.showToast(activity, response.getErrorMessage() != null ? response.getErrorMessage() : getString(R.string.str_network_not_capable));
			}
		}		
	}
	
	private void initListView()
	{
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new SpaceRecommendAdapter(this);
		// Marks the current background in the list only when the extra carried a space.
		if (profileInfo != null && profileInfo.space != null) {
			adapter.setBackgroundId(profileInfo.space.id);
		}
		listView.getRefreshableView().setSelector(R.color.transparent);
		// The header holds the album and camera buttons. It is inflated without a parent and added
		// before setAdapter.
		View spaceTitle = LayoutInflater.from(activity).inflate(R.layout.space_recommend_title, null, false);
		albumButton = (TextView) spaceTitle.findViewById(R.id.tv_album);
		takePhotoButton = (TextView) spaceTitle.findViewById(R.id.tv_take_photo);
		albumButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppHelper.openPhotoPicker(activity, 540, 1, null, 0);
				Analytics.getInstance().logEvent("click_profile_background_pick_picture_from_album");
			}
		});
		takePhotoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CameraLauncher.takePhoto(activity);
				Analytics.getInstance().logEvent("click_profile_background_take_photo");
			}
		});
		listView.getRefreshableView().addHeaderView(spaceTitle);
		listView.setAdapter(adapter);
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Example: a 1080 px wide screen gives itemWidth 360. At 3 px per dp, 12 dp is 36
				// px, so the height is (360 − 36) × 1.5 = 486.
				int itemWidth = ScreenUtils.getScreenWidth(activity) / 3;
				int imageHeight = (int) ((itemWidth - ScreenUtils.dipToPx(activity, 12)) * 1.5);
				adapter.setImageHeight(imageHeight);
				// The listener removes itself after its first run, so the height is computed only
				// once. Older API levels use the older method name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				reload();
			}
		});
		loadMoreHelper = new InfiniteScrollListener(listView.getRefreshableView());
		loadMoreHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback()
		{
			@Override
			public void onLoadMore()
			{
				loadMore();
			}

			@Override
			public boolean canLoadMore()
			{
				// With no data yet, this clears the helper's pending load and refuses to page.
				if (styleListInfo == null)
				{
					loadMoreHelper.onLoadComplete();
					return false;
				}
				return styleListInfo.more > 0;
			}
		});
		listView.setOnScrollListener(loadMoreHelper);

	}

	private void reload()
	{
		ProfileManager.getInstance().loadSpaceStyleList(0, PAGE_SIZE);
	}

	private void loadMore()
	{
		// The next page begins at the start value of the last reply, or at 0 when nothing has
		// loaded yet.
		ProfileManager.getInstance().loadSpaceStyleList(styleListInfo == null ? 0 : styleListInfo.start, PAGE_SIZE);
	}

	private CallbackHandler messageHandler = new CallbackHandler()
	{

		@EventNotifyCenter.MessageHandler(message = 625)
		public void onRecvSpaceStyleList(boolean succ, SpaceStyleListInfo info)
		{
			// Both progress indicators stop whatever the outcome.
			listView.onRefreshComplete();
			loadMoreHelper.onLoadComplete();
			if (succ)
			{
				// Example: a reply with start 40 appends to the existing list, while a reply with
				// start 20 or 0 replaces the whole list.
				if (info.start > PAGE_SIZE)
				{
					styleListInfo.start = info.start;
					styleListInfo.more = info.more;
					styleListInfo.spacelist.addAll(info.spacelist);
				}
				else
				{
					styleListInfo = info;
				}
				adapter.setSpaceList(styleListInfo.spacelist, styleListInfo.obtainedIds);
				loadingLayout.showContent();
			}
			else
			{
				// A failure before any content has shown switches to the retry page. Once content
				// is showing, only a toast appears.
				if (loadingLayout.getState() != LoadingState.CONTENT)
				{
					loadingLayout.showLoadFailed();
					if (info != null) {
						AppHelper.showToast(activity, info.msg);
					}
				}
				else
				{
					AppHelper.showToast(activity, info == null ? getString(R.string.str_network_not_capable) : info.msg);
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1281)
		public void onRecvCustomSpace(boolean succ, SimpleBaseInfo info, String fid)
		{
			setUploading(false);
			if (succ)
			{
				AppHelper.showToast(activity, "背景上传成功");
				// Upload succeeded: the activity closes with a result for its caller.
				AppHelper.finishWithResult(activity);
			}
			else
			{
				AppHelper.showToast(activity, info == null ? getString(R.string.str_network_not_capable) : info.msg);
			}
		}

	};

	@Override
	protected void applyTheme(com.simple.colorful.a.a_2 builder)
	{
		super.applyTheme(builder);
		k setter = new k(listView.getRefreshableView());
		setter.a(adapter);
		builder.a(setter).ch(android.R.id.content, R.attr.backgroundDefault);
	}

	@Override
	protected void onThemeChanged(int themeId)
	{
		super.onThemeChanged(themeId);
		adapter.notifyDataSetChanged();
	}

}
