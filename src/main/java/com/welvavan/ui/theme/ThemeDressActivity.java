/*
 * Shows two tabs, a theme list and the space-background list, in the pager that
 * ResourceListActivity builds from createPagerAdapter. A picture picked from the album comes back
 * under request 540 and is sent to the crop screen at 1:1. A camera photo is passed on to cropping
 * by CropResultHandler. Either way, the cropped file is uploaded by the single UploadManager,
 * whose answers reach onRequestDone or onRequestFail because this activity is its callback. A
 * successful upload hands the returned fid to ProfileManager, and event 1281, heard while the
 * activity lives, shows a toast with the outcome.
 */
package com.welvavan.ui.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvavan.AppHelper;
import com.welvavan.AppPaths;
import com.welvavan.bbs.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.UploadManager;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.game.ResourceListActivity;
import com.welvavan.ui.profile.SpaceRecommendFragment;
import com.welvavan.utils.CropResultHandler;

import java.io.File;
import java.util.List;

/**
 * The dress-up screen: the theme catalogue and the space backgrounds as two tabs. The backgrounds' album (540) and
 * camera pictures come back here, and are cropped square, uploaded and set as SpaceRecommendActivity does.
 */
public class ThemeDressActivity extends ResourceListActivity {
    /**
     * One uploader serves the activity's whole lifetime. Its callback is set in onCreate, so every
     * upload's answer lands in this activity's onRequestDone or onRequestFail.
     */
    private final UploadManager uploader = new UploadManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.theme_dress_title));
        // This is set before any upload can start in onActivityResult, so upload answers come back
        // to this activity.
        uploader.setCallback(this);
        // This registration pairs with the remove in onDestroy. The anonymous handler holds a
        // reference to the activity, so it must not stay registered after destroy.
        EventNotifyCenter.add(ModuleEvents.class, messageHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(messageHandler);
    }

    @Override
    protected PagerSelectedAdapter createPagerAdapter() {
        return new DressAdapter(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the album's answer, only the first picked picture is cropped, square (1f, 1f), into
        // a new temp file. The crop screen's answer arrives later as REQUEST_CROP and passes
        // through the handle call below.
        if (resultCode == RESULT_OK && requestCode == 540 && data != null) {
            List<PictureUnit> photos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            if (!CollectionUtils.isEmpty(photos)) {
                AppHelper.startCrop(this, CropResultHandler.REQUEST_CROP, Uri.fromFile(new File(photos.get(0).localPath)),
                        Uri.fromFile(new File(AppPaths.createTempImagePath())), 1f, 1f);
            }
        }
        // This runs for every result, not only 540. CropResultHandler forwards a camera photo to
        // cropping and returns null. It returns a path only for a successful REQUEST_CROP answer.
        // For the album case just handled it returns null, because 540 matches neither of its
        // request codes.
        String cropPath = CropResultHandler.handle(resultCode, requestCode, data, this, null, 1f, 1f);
        // Only an existing cropped file is uploaded. A null path, a cancel or a failed step all
        // skip the upload.
        if (FileUtils.exists(cropPath)) {
            uploader.setFilePath(cropPath);
            uploader.execute();
            showMessageDialog("正在提交");
        }
    }

    @Override
    public void onRequestFail(HttpResponse response) {
        super.onRequestFail(response);
        AppHelper.showToast(this, getString(R.string.str_network_not_capable));
    }

    @Override
    public void onRequestDone(HttpResponse response) {
        super.onRequestDone(response);
        // Status 1 counts as success. The data is then an HTUploadInfo, and its fid is passed to
        // ProfileManager.updateBackground.
        if (response.getStatus() == 1) {
            ProfileManager.getInstance().updateBackground(((HTUploadInfo) response.getData()).getFid());
        } else {
            // The server's own error text is preferred; if it is null, the generic network message
            // is shown.
            AppHelper.showToast(this, response.getErrorMessage() != null ? response.getErrorMessage()
                    : getString(R.string.str_network_not_capable));
        }
    }

    /**
     * This handler receives ModuleEvents messages from EventNotifyCenter only between onCreate and
     * onDestroy.
     */
    private final CallbackHandler messageHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1281)
        public void onRecvCustomSpace(boolean succ, SimpleBaseInfo info, String fid) {
            // On failure with no info, the generic network message is shown; otherwise info.msg is
            // shown.
            AppHelper.showToast(ThemeDressActivity.this, succ ? "背景上传成功"
                    : info == null ? getString(R.string.str_network_not_capable) : info.msg);
        }
    };

    /**
     * The adapter has two fixed pages. Position 0 is the theme list, and any other position is the
     * space-background list. Titles come from pageTitles by the same index, and getCount is that
     * array's length, so adding a page means adding a title too.
     */
    private static class DressAdapter extends PagerSelectedAdapter {
        private static final String[] pageTitles = {"主题", "空间背景"};

        DressAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public PagerFragment getItem(int position) {
            return position == 0 ? new ThemeDressFragment() : new SpaceRecommendFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }
}
