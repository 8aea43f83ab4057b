/*
 * Full-screen pager for previewing photos and toggling which ones are selected, up to a maximum
 * count. The selection list arrives through the static pendingSelectedList, which onCreate takes
 * and then clears. The caller must set it before launching, and sees every change because the same
 * list object is edited. Photos come either from a serializable Intent list (bottom preview) or
 * from PictureManager's displayed pictures. With no photos or no selection list the activity
 * finishes at once; otherwise the check button adds or removes the current photo and complete
 * returns RESULT_OK with a confirm flag.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.picture.PicturePreviewAdapter;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends HTBaseThemeActivity {

    private static final String TAG = "PicturePreviewActivity";
    /**
     * Set by the caller before launch; onCreate reads it once and nulls it so the static field
     * does not keep the list after the handoff.
     */
    public static List<PictureUnit> pendingSelectedList;
    public static final String EXTRA_POSITION_KEY = "extra_position";
    public static final String EXTRA_MAX_SELECT_NUM_KEY = "extra_max_select_num";
    public static final String EXTRA_BOTTOM_PREVIEW_KEY = "extra_bottom_preview";
    public static final String EXTRA_PREVIEW_SELECT_LIST_KEY = "extra_preview_select_list";
    public static final String EXTRA_IS_CONFIRM_KEY = "extra_is_confirm";
    private Activity activity;

    private ImageView backButton;
    private LinearLayout checkLayout;
    private TextView selectCheckText;
    private TextView paginationText;
    private TextView completeText;
    private PreviewViewPager previewPager;

    private List<PictureUnit> selectedList;
    /**
     * Photos being paged; a pager position is used directly as an index into this list.
     */
    private List<PictureUnit> previewList = new ArrayList<>();
    private int currentPosition;
    private int maxSelectNum;
    private PicturePreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_picture_preview);

        activity = this;
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION_KEY, 0);
        // Selection limit, 9 unless the Intent supplies one.
        maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM_KEY, 9);
        selectedList = pendingSelectedList;
        pendingSelectedList = null;

        boolean isBottomPreview = getIntent().getBooleanExtra(EXTRA_BOTTOM_PREVIEW_KEY, false);
        List<PictureUnit> images;
        if (isBottomPreview) {
            images = (ArrayList<PictureUnit>)
                    getIntent().getSerializableExtra(EXTRA_PREVIEW_SELECT_LIST_KEY);
        } else {
            images = PictureManager.getInstance().getDisplayedPictures();
        }

        if (!CollectionUtils.isEmpty(images)) {
            previewList.addAll(images);
        }

        // Either missing input closes the screen before any view is set up.
        if (CollectionUtils.isEmpty(previewList) || selectedList == null) {
            finish();
            return;
        }

        // initViews must run first, because setupPager and setListeners use the views and adapter
        // it creates.
        initViews();
        setupPager();
        setListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(AppResources.IdRes.iv_picview_back);
        checkLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_check);
        selectCheckText = (TextView) findViewById(AppResources.IdRes.tv_picview_select);
        paginationText = (TextView) findViewById(AppResources.IdRes.tv_pagination);
        completeText = (TextView) findViewById(AppResources.IdRes.tv_complete);
        previewPager = (PreviewViewPager) findViewById(AppResources.IdRes.vp_preview_pager);

        previewAdapter = new PicturePreviewAdapter(activity);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, completing selects the photo on screen, so a confirmed
                // result always has at least one selection.
                if (CollectionUtils.isEmpty(selectedList)) {
                    PictureUnit unit = previewList.get(previewPager.getCurrentItem());
                    selectedList.add(unit);
                }
                Intent intent = new Intent();
                // Only the confirm flag travels in the Intent; the selection is already in the
                // caller's shared list.
                intent.putExtra(EXTRA_IS_CONFIRM_KEY, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUnit unit = previewList.get(previewPager.getCurrentItem());
                boolean isChecked;
                // The check mark toggles first. If checking would exceed maxSelectNum, the mark is
                // reverted and a toast shows the limit; e.g. with 9 selected and a max of 9,
                // checking another photo is refused.
                if (!selectCheckText.isSelected()) {
                    selectCheckText.setSelected(true);
                    isChecked = true;
                } else {
                    selectCheckText.setSelected(false);
                    isChecked = false;
                }

                if (selectedList.size() >= maxSelectNum && isChecked) {
                    AppHelper.showToast(
                            activity,
                            String.format("最多选择%d张图片", maxSelectNum));
                    selectCheckText.setSelected(false);
                } else {
                    if (isChecked) {
                        selectedList.add(unit);
                    } else {
                        selectedList.remove(unit);
                    }
                    updateCompleteText();
                }
            }
        });

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignored
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator and check mark in step with the page; the mark is set when
                // the page's photo is already in selectedList.
                currentPosition = position;
                updatePageIndicator(position + 1, previewList.size());
                if (selectedList.contains(previewList.get(position))) {
                    selectCheckText.setSelected(true);
                } else {
                    selectCheckText.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ignored
            }
        });
    }

    private void setupPager() {
        // Turns off swipe-back, fills the pager and jumps to the starting position. It then syncs
        // the indicator, check mark and complete label for that page.
        setSwipeBackEnabled(false);
        previewAdapter.setData(previewList, true);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(currentPosition);

        updatePageIndicator(currentPosition + 1, previewList.size());

        if (selectedList.contains(previewList.get(currentPosition))) {
            selectCheckText.setSelected(true);
        } else {
            selectCheckText.setSelected(false);
        }

        updateCompleteText();
    }

    private void updatePageIndicator(int currentPage, int totalPage) {
        // 1-based page over the total, e.g. position 2 of 10 photos shows 3/10.
        String page = currentPage + "/" + totalPage;
        paginationText.setText(page);
    }

    private void updateCompleteText() {
        int selectedCount = selectedList.size();

        // Shows the count when anything is selected, e.g. 完成(2), and plain 完成 otherwise.
        if (selectedCount <= 0) {
            completeText.setText("完成");
        } else {
            completeText.setText(String.format("完成(%d)", selectedCount));
        }
    }

    @Override
    public void finish() {
        // Every exit, including the early finish in onCreate, uses this exit animation.
        super.finish();
        overridePendingTransition(0, AppResources.AnimRes.swipeback_delay_left_out);
    }
}
