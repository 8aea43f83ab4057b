/*
 * Shows the device's videos in a grid and lets the user filter them by bucket through a drop-down
 * popup. All data comes from the VideoLoader singleton: onStart asks it to load, and notifyHandler
 * refreshes both the grid and the bucket list when its registered event arrives. The fragment and
 * the inner BucketAdapter share currentTag, so the popup can tick the bucket that the grid is
 * showing. Tapping a cell opens the preview screen for that video's path.
 */
package com.welvavan.ui.recorder;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.ActiveState;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.ui.base.BaseThemeFragment;
import com.simple.colorful.a.a_2;
import com.system.translate.TranslateEvent;
import com.system.view.dao.VideoMsg;
import com.system.view.service.VideoLoader;
import com.system.view.service.VideoLoader.VideoTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VideoChooserFragment extends BaseThemeFragment {

    private final static String TAG = "VideoChooserFragment";

    private GridView gridView;
    private TextView bucketTitle;
    private ViewAnimator animator;

    private VideoChooseAdapter adapter;
    private BucketAdapter bucketAdapter;
    private PopupWindow bucketPopup;
    /**
     * The bucket the grid shows now; BucketAdapter.getView compares each row against it to decide
     * where the check mark goes.
     */
    private VideoTag currentTag = allTag;

    /**
     * Shared marker for the "all videos" selection; showBucket compares against it with equals, so
     * passing this tag falls back to getAllVideos.
     */
    private final static VideoTag allTag = new VideoTag("ALL");
    /**
     * While false, every grid position maps straight to a video; only when true does position 0
     * become the camera cell.
     */
    private boolean cameraEnabled = false; // 打开摄像头的开关

    /**
     * Arguments are an empty Bundle, so the fragment carries no input of its own.
     */
    public static VideoChooserFragment newInstance() {
        VideoChooserFragment fragment = new VideoChooserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the remove in onDestroy, or the handler would keep receiving
        // events for a destroyed fragment.
        EventNotifyCenter.add(TranslateEvent.class, notifyHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load is requested on every start; the grid first shows what the loader already holds,
        // and later results show up through notifyHandler.
        VideoLoader.getInstance().loadVideos();
        // Kept true only between onStart and onStop.
        ActiveState.getInstance().setActive(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveState.getInstance().setActive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_picture_chooser, container, false);
        gridView = (GridView) view.findViewById(AppResources.IdRes.grid);
        bucketTitle = (TextView) view.findViewById(AppResources.IdRes.text_spinner);
        animator = (ViewAnimator) view.findViewById(AppResources.IdRes.animator);

        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        setupGrid();
        return view;
    }

    private void setupGrid() {
        adapter = new VideoChooseAdapter(getActivity());

        // Column count comes from screen width, a 108dp target cell and 2dp spacing; e.g. 1080px
        // at density 3 gives spc 6 and cellw 324, so count = 1086 / 330 = 3 and each item is 1080
        // / 3 = 360px wide.
        final int width = ScreenUtils.getScreenWidth(getContext());
        final int spc = ScreenUtils.dipToPx(getContext(), 2);
        final int cellw = ScreenUtils.dipToPx(getContext(), 108);
        final int count = (width + spc) / (cellw + spc);
        adapter.setItemWidth(width / count);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell disabled, position indexes the adapter directly.
                if (position == 0 && cameraEnabled) { // 如果是拍照的图标，则打开摄像头
                    onCameraClick();
                } else {
                    VideoMsg videoMsg = adapter.getVideo(position);
                    AppHelper.openVideoPreview(getActivity(), videoMsg.getPath(), false);
                }
            }
        });

        setupBucketPopup();

        // Child 1 is the content view; showLoading switches to child 0.
        animator.setDisplayedChild(1);
        showAllVideos(true);
    }

    private void setupBucketPopup() {
        // Inflated without a parent because the PopupWindow, not a layout, holds the list.
        ListView popupList = (ListView) LayoutInflater.from(getActivity())
                .inflate(AppResources.LayoutRes.include_popup_list, null);
        bucketAdapter = new BucketAdapter(getActivity());
        popupList.setAdapter(bucketAdapter);

        bucketTitle.setText(AppResources.StringRes.all);

        // Full width and a fixed 240dp height, however many buckets there are.
        bucketPopup = new PopupWindow(popupList,
                LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(getActivity(), 240));
        // Outside-touchable plus focusable lets a tap elsewhere or the back key dismiss the popup;
        // the transparent background drawable is what older platform versions need for that
        // dismissal to work.
        bucketPopup.setOutsideTouchable(true);
        bucketPopup.setFocusable(true);
        bucketPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bucketTitle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_DOWN while the popup is open drops the rest of that
                // gesture, so a tap on the title that dismisses the popup does not reopen it on
                // ACTION_UP.
                final int actionMasked = MotionEventCompat.getActionMasked(event);
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        return !bucketPopup.isShowing();

                    case MotionEvent.ACTION_UP:
                        if (!bucketPopup.isShowing()) {
                            bucketPopup.showAsDropDown(bucketTitle);
                        }
                        break;
                }
                return true;
            }
        });

        popupList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the synthetic "all" row; getBucket returns null for it, so it cannot go
                // through showBucket like the other rows.
                if (position == 0) {
                    showAllVideos(true);
                    bucketTitle.setText(AppResources.StringRes.all);
                } else {
                    VideoTag tag = bucketAdapter.getBucket(position);
                    // Display name is the alias, or topDir when the alias is empty;
                    // BucketAdapter.getView uses the same rule for its rows.
                    String bucketName = CollectionUtils.isEmpty(tag.alias) ? tag.topDir : tag.alias;
                    bucketTitle.setText(bucketName);
                    showBucket(tag, true);
                }

                bucketPopup.dismiss();
            }
        });
    }

    private void onCameraClick() {
    }

    private void showLoading() {
        animator.setDisplayedChild(0);
    }

    /**
     * The scroll is posted while the data swap runs now, so the selection reset lands after the
     * grid lays out the new list.
     */
    public void showAllVideos(boolean scrollTop) {
        if (scrollTop) scrollToTop();

        adapter.setData(VideoLoader.getInstance().getAllVideos(), true);
        currentTag = allTag;
    }

    /**
     * A null tag only triggers the scroll: currentTag and the grid data stay as they were.
     */
    public void showBucket(VideoTag tag, boolean scrollTop) {
        if (scrollTop) scrollToTop();

        if (tag != null) {
            currentTag = tag;
            if (allTag.equals(currentTag)) {
                adapter.setData(VideoLoader.getInstance().getAllVideos(), true);
            } else {
                adapter.setData(VideoLoader.getInstance().getVideosByTag(currentTag), true);
            }
        }
    }

    private void scrollToTop() {
        // Posting defers setSelection(0) until the grid has processed any pending data change.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        });
    }

    /**
     * Handler registered in onCreate; the annotation ties the method to the numbered message it
     * receives.
     */
    private CallbackHandler notifyHandler = new CallbackHandler() {

        // Every matching event redraws all visible cells from the current data, and takes the
        // loaded buckets into the popup.
        @EventNotifyCenter.MessageHandler(message = 517)
        public void onRecvVideoThumbnail() {
            adapter.notifyDataSetChanged();
            bucketAdapter.loadBuckets();
        }
    };


    @Override
    protected void applyTheme(a_2 builder) {
        // Reads getView(), so this only works once onCreateView has returned a view.
        super.applyTheme(builder);
        builder.ch(AppResources.IdRes.title_bar, AppResources.AttrRes.backgroundTitleBar)
                .ci(AppResources.IdRes.btn_back, AppResources.AttrRes.drawableTitleBack)
                .q(getView().findViewById(AppResources.IdRes.btn_back), AppResources.AttrRes.backgroundTitleBarButton);
    }

    /**
     * Row 0 stands for all videos, and rows 1..n map to buckets[position - 1], so a list of n
     * buckets yields n + 1 rows.
     */
    private class BucketAdapter extends BaseAdapter {

        private ArrayList<VideoTag> buckets = new ArrayList<>();
        private Context mContext;
        private int thumbSize;

        @Override
        public Object getItem(int i) {
            return getBucket(i);
        }

        public BucketAdapter(Context context) {
            super();
            mContext = context;
            thumbSize = ScreenUtils.dipToPx(context, 36);
            // Buckets are filled during construction, so the popup has rows before the first event
            // arrives.
            loadBuckets();
        }

        public void loadBuckets() {
            Set<VideoTag> videoTagSet = VideoLoader
                    .getInstance()
                    .getVideoTags();
            // Copied from the Set into a list so rows can be indexed; their order is the set's
            // iteration order.
            buckets = new ArrayList<>(videoTagSet);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty bucket list hides the "all" row too; e.g. 3 buckets give 4 rows, 0 buckets
            // give 0.
            return CollectionUtils.isEmpty(buckets) ? 0 : CollectionUtils.size(buckets) + 1;
        }

        public VideoTag getBucket(int position) {
            return position == 0 ? null : buckets.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.item_pic_bucket, parent, false);
                holder.icon = (PaintView) convertView.findViewById(AppResources.IdRes.icon);
                holder.text = (TextView) convertView.findViewById(AppResources.IdRes.text);
                holder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoMsg videoMsg;
            // The "all" row uses the first video overall as its thumbnail and the total video
            // count in its label.
            if (position == 0) {
                List<VideoMsg> tempList = VideoLoader
                        .getInstance()
                        .getAllVideos();
                videoMsg = tempList.get(0);
                holder.text.setText(mContext.getString(AppResources.StringRes.bucket_name_all, CollectionUtils.size(tempList)));
                if (allTag.equals(currentTag)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            } else {
                VideoTag tag = getBucket(position);
                // Copied into a list so the first video can be taken by index.
                List<VideoMsg> tempList = new ArrayList<>(
                        VideoLoader
                                .getInstance()
                                .getVideosByTag(tag));
                videoMsg = tempList.get(0);
                String name = CollectionUtils.isEmpty(tag.alias) ? tag.topDir : tag.alias;
                holder.text.setText(mContext.getString(AppResources.StringRes.bucket_name, name, CollectionUtils.size(tempList)));
                if (tag.equals(currentTag)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            }
            final Uri uri;
            // A positive thumbnail id selects a MediaStore video content URI, built from the
            // video's own id; otherwise the image loads from a file URI of its path.
            if (videoMsg.getThumbnailId() > 0) {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  videoMsg.getId());
            } else {
                uri = ImageUtils.fromFile(new File(videoMsg.getPath()));
            }
            // Every thumbnail is center-cropped to a square of 36dp, with placeholder and error
            // drawables set before the load starts.
            holder.icon
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .placeHolder(AppResources.DrawableRes.file_loading_video)
                    .errorHolder(AppResources.DrawableRes.icon_load_error)
                    .resize(thumbSize, thumbSize)
                    .setUri(uri)
                    .load();
            return convertView;
        }

        class ViewHolder {

            PaintView icon;
            TextView text;
            ImageView checkView;
        }
    }
}
