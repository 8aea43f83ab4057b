/*
 * Edits an existing forum topic. The topic comes from saved state or the launching intent and
 * picks one of three forms: app post, mixed text-and-image (hybrid) post, or plain post. That form
 * is filled from the topic. On submit, uploadPhoto walks the mode's photo list one index at a time
 * and then calls doSubmit. doSubmit sends app posts through TopicRequestManager and every other
 * post through the shared TopicEditRequest. Results arrive either on the event bus (messages 648
 * and 10561, handled by callbackHandler, registered in onCreate and removed in onDestroy) or
 * through onRequestDone.
 */
package com.welvavan.ui.bbs;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.welvavan.AppHelper;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.topic.TopicEditRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.AppPaths;
import com.welvavan.bbs.R;
import com.welvavan.logger.Logger;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.RichTextParser;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.richtext.RichTextEditor;
import com.simple.colorful.d;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 修改编辑器
 */
public class ModifyTopicActivity extends PublishTopicBaseActivity {

    /**
     * Besides logging, this is the tag passed to requestCreatePowerInfo, and onRecConf ignores any
     * reply whose tag differs from it.
     */
    private static final String TAG = "ModifyTopicActivity";

    /**
     * Used both as the intent extra name and as the saved-state key, so the author is read the
     * same way on first launch and after recreation.
     */
    private static final String authorKey = "PUBLISH_POST_AUTHOR";
    private static final String focusIndexKey = "EDIT_MODE_LAST_FOCUS_INDEX";
    private static final String focusPositionKey = "EDIT_MODE_LAST_FOCUS_POSITION";

    /**
     * Referenced from the anonymous handlers and listeners instead of an outer-class this.
     */
    private ModifyTopicActivity activity;

    /**
     * Shared by the intent extra and the saved-state bundle, like authorKey.
     */
    private final String topicKey = "topic";
    /**
     * The topic being edited; onSaveInstanceState writes the form back into it first, so
     * recreation restores unsaved edits.
     */
    private TopicItem topic;
    /**
     * When set and not the current user, initFromTopic hides the remind controls; a null author
     * leaves them visible.
     */
    private UserBaseInfo postAuthor;
    /**
     * Parsed from topic.getVoice(); only a non-null videourl switches the plain form to the
     * read-only video button.
     */
    private VideoInfo video;
    /**
     * Reused across submits; doSubmit clears its image and remind-id lists before refilling them.
     */
    private TopicEditRequest editRequest = new TopicEditRequest();

    /**
     * Set to -1 to mean no saved focus. These two fields are filled only from saved state, and are
     * applied after the hybrid editor is rebuilt.
     */
    private int lastFocusIndex = -1;
    private int lastFocusPosition = -1;

    private CallbackHandler callbackHandler;

    public ModifyTopicActivity() {
        callbackHandler = new CallbackHandler() {
            // Reply to the permission request made in onCreate. It acts only on a successful reply
            // carrying this activity's tag. The photo button reappears only when both ispower and
            // isRich are 1 and the form is hybrid, because initFromTopic hides it in that mode.
            @EventNotifyCenter.MessageHandler(message = 648)
            public void onRecConf(CreatePowerInfo info, String tag, boolean next, Object clickitem) {
                Logger.v(TAG, "info " + info);

                if (tag == null || !tag.equals(TAG)) {
                    return;
                }

                if (info == null || !info.isSucc()) {
                    return;
                }

                if (info.ispower == 1 && info.isRich == 1) {
                    if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                        photoButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Handles the update result: the submit button is re-enabled in every case. On success
            // with keepEditor 202 the message is shown in a dialog and the editor stays open. Any
            // other success toasts, returns RESULT_OK and finishes. On failure the server message
            // is shown, or a fixed retry text when msg is null.
            @EventNotifyCenter.MessageHandler(message = 10561)
            public void onRecUpdateResult(boolean succ, SimpleBaseInfo msg) {
                titleRightButton.setEnabled(true);

                if (succ && msg != null) {
                    if (msg.keepEditor == 202) {
                        showMessageDialog(msg.msg, false);
                    } else {
                        AppHelper.showToast(activity, msg.msg);
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }

                } else {
                    if (msg != null) {
                        AppHelper.showErrorToast(activity, msg.msg);
                    } else {
                        AppHelper.showErrorToast(activity, "修改失败，请重试！");
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the topic check, so the early finish path still pairs with the removal
        // in onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        // The callbacks use activity, so they depend on onCreate having set it.
        activity = this;

        setBackEnabled(false);
        setTitleText("修改话题");

        // Type 2 is the value onRequestDone compares with response.getRequestType(), so only this
        // edit request's responses are handled there.
        editRequest.setRequestType(2);

        Logger.v(TAG, "onCreate");

        // Saved state wins over the intent because its topic already holds the synced form
        // contents; focus values exist only here.
        if (savedInstanceState != null) {
            topic = savedInstanceState.getParcelable(topicKey);
            postAuthor = savedInstanceState.getParcelable(authorKey);
            lastFocusIndex = savedInstanceState.getInt(focusIndexKey, -1);
            lastFocusPosition = savedInstanceState.getInt(focusPositionKey, -1);
        } else {
            topic = getIntent().getParcelableExtra(topicKey);
            postAuthor = getIntent().getParcelableExtra(authorKey);
        }

        // A missing topic ends the activity before any field reads from it.
        if (topic == null) {
            AppHelper.showToast(activity, "帖子信息异常无法编辑");
            this.finish();
            return;
        }

        // tagId and tags are inherited fields; tags stays null when the topic has no category.
        // They must be set before initFromTopic, which looks up the tag name.
        tagId = topic.getTagID();
        tags = topic.getCategory() == null ? null : (ArrayList<TagInfo>) topic.getCategory().getTags();

        // Asks for the category's permissions, using 0 when there is no category; the reply comes
        // back as message 648 tagged TAG.
        initFromTopic();

        // 去拉取单位可用权限的数据
        TopicRequestManager.getInstance().requestCreatePowerInfo(this,
            topic.getCategory() == null ? 0 : topic.getCategory().categoryID, TAG, false, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.v(TAG, "onSaveInstanceState");

        // Syncing before the topic is put into the bundle keeps typed text across recreation.
        syncTopicFromForm();

        // Only the hybrid editor has a per-item cursor worth restoring.
        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            outState.putInt(focusIndexKey, richEditor.getCurrentEditIndex());
            outState.putInt(focusPositionKey, richEditor.getCursorPosition());
        }

        outState.putParcelable(topicKey, topic);
        outState.putParcelable(authorKey, postAuthor);

        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the visible form into topic according to editMode. The plain form copies nothing
     * here, so only tagId is updated for it.
     */
    private void syncTopicFromForm() {
        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            topic.setTitle(appTitleEdit.getText().toString());
            topic.setAppVersion(appVersionEdit.getText().toString());
            topic.setAppSize(appSizeEdit.getText().toString());
            topic.setAppSystem(appSystemEdit.getText().toString());
            topic.setAppUrl(appLinkEdit.getText().toString());
            // A network logo keeps its URL; otherwise the local path is stored, matching how
            // initFromTopic later tells them apart.
            if (appLogo == null) {
                topic.setAppLogo(null);
            } else {
                if (ImageUtils.isNetworkUri(ImageUtils.parseUri(appLogo.url))) {
                    topic.setAppLogo(appLogo.url);
                } else {
                    topic.setAppLogo(appLogo.localPath);
                }
            }

            // Each screenshot keeps its local path when that file exists, otherwise its url.
            // Example: a unit whose local file was deleted falls back to its url.
            List<PictureUnit> screenshots = screenshotAdapter.getPictures();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < CollectionUtils.size(screenshots); i++) {
                PictureUnit unit = screenshots.get(i);
                if (FileUtils.exists(unit.localPath)) {
                    list.add(unit.localPath);
                } else {
                    list.add(unit.url);
                }
            }
            topic.setScreenshots(list);

            topic.setAppIntroduce(appIntroduceEdit.getText().toString());
            // The language is stored as the label text of the selected radio button.
            topic.setAppLanguage(((RadioButton) languageSelector.getSelectedRadio()).getText().toString());
        } else if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            topic.setTitle(richEditor.getTitle());
            topic.setDetail(richEditor.getUploadContent());
        }
        topic.setTagID(tagId);
    }

    /**
     * Chooses the mode and fills the matching views. An appPost of 1 wins over rich, so a topic
     * with both flags opens the app form.
     */
    private void initFromTopic() {
        appMode = true;

        // 判断是哪一种模式
        if (topic.getAppPost() == 1) {
            editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value();
        } else if (topic.getRich() == 1) {
            editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value();
        } else {
            editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
        }

        // Switches the layout before any view is filled so the mode's views are in place.
        updateLayoutByMode();

        if (topic.getAppPost() == 1) {
            appTitleEdit.setText(topic.getTitle());
            appVersionEdit.setText(topic.getAppVersion());

            String appSize = topic.getAppSize();
            // Removes every "M" from the stored size, e.g. "12.5M" becomes "12.5" in the size
            // field.
            appSize = appSize.replace("M", "");

            appSizeEdit.setText(appSize);
            appSystemEdit.setText(topic.getAppSystem());
            appLinkEdit.setText(topic.getAppUrl());
            appIntroduceEdit.setText(topic.getAppIntroduce());

            Uri uri = null;
            screenshotAdapter.setOrientation(topic.getAppOrientation());

            // A network logo keeps its url and gets a fid taken from the URL path without its
            // leading slash, e.g. path "/a/b.png" gives "a/b.png". A local logo keeps its path and
            // is loaded from file.
            if (!CollectionUtils.isBlank(topic.getAppLogo())) {
                appLogo = new PictureUnit();
                if (ImageUtils.isNetworkUri(ImageUtils.parseUri(topic.getAppLogo()))) {
                    appLogo.url = topic.getAppLogo();
                    String fid;
                    try {
                        String szUrl = topic.getAppLogo();
                        URL url = new URL(szUrl);
                        fid = url.getPath();
                        // The length check leaves a bare "/" path unchanged.
                        if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
                            fid = fid.substring(1);
                        }
                        Logger.v(TAG, "initUI fid(%s) szUrl(%s)", fid, szUrl);
                        appLogo.fid = fid;
                    } catch (MalformedURLException e) {
                        Logger.e(TAG, "have a MalformedURLException " + e);
                    }
                    uri = ImageUtils.parseUri(appLogo.url);

                } else {
                    appLogo.localPath = topic.getAppLogo();
                    uri = ImageUtils.fromFile(new File(appLogo.localPath));
                }
                appLogoView.loadImage(uri, Config.defaultConfig(), null);
            }

            // Rebuilds the screenshot list in the topic's order, each entry either a url with
            // derived fid or a local path.
            ArrayList<PictureUnit> screenshots = new ArrayList<PictureUnit>();
            if (!CollectionUtils.isEmpty(topic.getScreenshots())) {
                for (String sUrl : topic.getScreenshots()) {
                    PictureUnit unit = new PictureUnit();
                    if (ImageUtils.isNetworkUri(ImageUtils.parseUri(sUrl))) {
                        unit.url = sUrl;
                        String fid;
                        try {
                            URL url = new URL(sUrl);
                            fid = url.getPath();
                            if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
                                fid = fid.substring(1);
                            }

                            unit.fid = fid;
                        } catch (MalformedURLException e) {
                            Logger.e(TAG, "have a MalformedURLException " + e);
                        }
                    } else {
                        unit.localPath = sUrl;
                    }

                    screenshots.add(unit);
                }
            }
            screenshotAdapter.setPictures(screenshots);

            // Styles the language button as selected only when the stored language matched one of
            // the options.
            if (languageSelector.selectLanguage(topic.getAppLanguage())) {
                languageButton.setBackgroundDrawable(d.w(activity, R.attr.backgroundButtonTag));
                languageButton.setTextColor(d.getColor(activity, R.attr.publish_topic_language_selected));
            }

        } else if (topic.getRich() == 1) {
            // Hidden until onRecConf reports rich-image permission.
            photoButton.setVisibility(View.GONE);
            List<RichItem> richList = RichTextParser.parseRichItems(topic.getDetail());
            richEditor.setTitle(topic.getTitle());
            // Drops the editor's default text item so the parsed items below form the whole body.
            richEditor.removeContentEdit();

            // Appends each parsed item at the end, keeping order; each image increments
            // hybridImageCount, and the delete listener below decrements it.
            for (int i = 0; i < richList.size(); i++) {
                RichItem item = richList.get(i);
                if (item.getImageInfo() != null) {
                    hybridImageCount++;
                    richEditor.addImageView(richEditor.getItemCount(), RichTextParser.toPictureUnit(item.getImageInfo()));
                } else {
                    richEditor.insertEditText(richEditor.getItemCount(), item.getText());
                }
            }
            // Restores the saved focus; the cursor is applied only when it fits the text. Example:
            // position 5 with 3 characters is skipped.
            richEditor.setCurrentEditIndex(lastFocusIndex);
            if (lastFocusPosition >= 0
                    && CollectionUtils.length(richEditor.getCurrentEdit().getText()) >= lastFocusPosition) {
                richEditor.getCurrentEdit().setSelection(lastFocusPosition);
            }

            richEditor.setImageDeleteListener(new RichTextEditor.ImageDeleteListener() {

                @Override
                public void onImageDeleted() {
                    hybridImageCount--;

                }
            });
        } else {
            // Plain form: every stored image is treated as a network URL, with its fid derived
            // like the logo's; a malformed URL leaves fid null but the photo is still added.
            titleEdit.setText(topic.getTitle());
            contentEdit.setText(topic.getDetail());

            if (!CollectionUtils.isEmpty(topic.getImages())) {
                for (String szUrl : topic.getImages()) {
                    PictureUnit pn = new PictureUnit();
                    pn.url = szUrl;
                    try {

                        URL url = new URL(szUrl);
                        String fid = url.getPath();
                        if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
                            fid = fid.substring(1);
                        }
                        Logger.v(TAG, "initUI fid(%s) szUrl(%s)", fid, szUrl);
                        pn.fid = fid;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    photoWall.addPhoto(pn);
                }
            }
            // Photos are editable by default; a video post below swaps this for the video button.
            photoButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.GONE);

            video = VideoInfo.convertFromString(topic.getVoice());
            if (video != null && video.videourl != null) {
                photoButton.setVisibility(View.GONE);
                videoButton.setVisibility(View.VISIBLE);

                // Clears any earlier click listener before installing the toast that says video
                // content cannot be changed.
                videoButton.setOnClickListener(null);
                videoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppHelper.showToast(activity, "视频内容不支持修改");
                    }
                });
            }

        }

        // Removes tags whose ID is 0 from the list in place. It labels both selector buttons with
        // the name matching tagId, the last match winning; with no match the labels are left
        // alone.
        if (tags != null && tags.size() > 0) {
            String tagName = null;
            for (Iterator<TagInfo> it = tags.iterator(); it.hasNext(); ) {
                TagInfo tag = it.next();
                if (0 == tag.getID()) {
                    it.remove();
                } else {
                    if (tagId == tag.getID()) {
                        tagName = tag.getName();
                    }
                }
            }

            if (tagName != null) {
                selectButton.setText(tagName);
                appSelectButton.setText(tagName);
            }
        }

        // Remind controls are hidden only when the author is known and is someone other than the
        // current user.
        if (postAuthor != null && postAuthor.userID != UserManager.getInstance().getUserid()) {
            remindLayout.setVisibility(View.GONE);
            remindButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the handler no longer receives events after
        // destruction.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Walks the current mode's photo list starting at index. A GIF is uploaded from its original
     * file; other photos are first compressed into the cache directory. A photo is handed to
     * photoUploader, with this as callback, only when its id is not -1 and the file exists;
     * otherwise the method recurses to index + 1. Once index reaches the list size, doSubmit runs.
     * Example: two photos both skipped give calls 0, 1, 2, and only the call with index 2 submits.
     */
    @Override
    protected void uploadPhoto(int index) {
        List<PictureUnit> photos;
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            photos = screenshotAdapter.getValidPictures();
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            photos = richEditor.getPhotos();
        } else {
            photos = photoWall.getPhotos();
        }

        boolean isUploadFinished = false;
        if (index < photos.size()) {
            PictureUnit photo = photos.get(index);
            File file;
            if (photo.getIsGif()) {
                file = new File(photo.localPath);
            } else {
                file = ImageUtils.compressFile(new File(photo.localPath), new File(AppPaths.getCachePath()));
            }
            if (photo.id != -1 && file != null && file.exists()) {
                photoUploader.setIndex(index);
                photoUploader.setFilePath(file.getAbsolutePath());
                photoUploader.setCallback(this);
                photoUploader.execute();

            } else {
                uploadPhoto(index + 1);
            }
        } else {
            isUploadFinished = true;
        }

        if (isUploadFinished) {
            doSubmit();
        }
    }

    /**
     * Builds and sends the edit for the topic's own mode (from topic flags, not editMode).
     */
    @Override
    public void doSubmit() {
        // Cleared first so a repeated submit does not resend earlier image ids.
        editRequest.getImages().clear();

        if (topic.getAppPost() == 1) {
            String appTitle = appTitleEdit.getText().toString();
            String appVersion = appVersionEdit.getText().toString();
            String appSize = appSizeEdit.getText().toString();
            String appSystem = appSystemEdit.getText().toString();
            String appLink = appLinkEdit.getText().toString();
            String appLogoFid = appLogo.fid;
            int appOrientation = screenshotAdapter.getOrientation();
            String appIntroduce = appIntroduceEdit.getText().toString();
            String appLanguage = ((RadioButton) languageSelector.getSelectedRadio()).getText().toString();

            // Only screenshots that have a fid are sent; units without one are dropped.
            List<String> screenshots = new ArrayList<String>();
            for (PictureUnit photo : screenshotAdapter.getPictures()) {
                if (photo.fid != null) {
                    screenshots.add(photo.fid);
                }
            }

            TopicRequestManager.getInstance().publishAppTopic(topic.getPostID(), appTitle, appVersion, appSize,
                appSystem, appLink, appLogoFid, appOrientation, screenshots, appIntroduce, appLanguage, tagId,
                topic.getAppPost());
        } else {
            String title;
            String detail;

            // Hybrid posts send getTaggedContent, whereas saved state stores getUploadContent.
            if (topic.getRich() == 1) {
                title = richEditor.getTitle();
                detail = richEditor.getTaggedContent();
            } else {
                title = titleEdit.getText().toString();
                detail = contentEdit.getText().toString();
                // Plain posts send the fid of each photo-wall item that has one.
                List<PictureUnit> photos = photoWall.getAllItems();
                for (PictureUnit photo : photos) {
                    if (photo.fid != null) {
                        editRequest.getImages().add(photo.fid);
                        Logger.v(TAG, "fid(%s)", photo.fid);
                    }
                }
            }

            // Remind ids are the selected users minus the reserved ones, and the set removes
            // duplicates. Example: selected 1, 2, 3 with reserved 2 gives 1 and 3.
            HashSet<Long> addRemindUserSet = new HashSet<Long>();

            if (!CollectionUtils.isEmpty(currentSelected)) {
                for (UserBaseInfo info : currentSelected) {
                    addRemindUserSet.add(info.userID);
                }
            }

            if (!CollectionUtils.isEmpty(reservedUsers)) {
                for (UserBaseInfo info : reservedUsers) {
                    addRemindUserSet.remove(info.userID);
                }
            }

            // Cleared each time so ids from an earlier submit are not sent again.
            editRequest.getRemindUserIds().clear();
            for (long id : addRemindUserSet) {
                editRequest.getRemindUserIds().add(String.valueOf(id));
            }

            editRequest.setPostId(topic.getPostID());
            editRequest.setTagId(tagId);
            editRequest.setTitle(title);
            editRequest.setDetail(detail);
            // The response comes back through onRequestDone with request type 2.
            editRequest.setCallback(this);
            editRequest.execute();
        }
    }

    @Override
    public void onRequestDone(HttpResponse response) {
        super.onRequestDone(response);

        // Filters for the edit request's type set in onCreate; other responses only reach the
        // superclass.
        if (response.getRequestType() == 2) {
            titleRightButton.setEnabled(true);

            // Status 1 with error code 202 shows the response text in a dialog and keeps editing.
            // Any other status 1 toasts, returns RESULT_OK and finishes. Other statuses show the
            // message ErrorMessages builds from the code and text.
            if (response.getStatus() == 1) {
                if (response.getErrorCode() == 202) {
                    showMessageDialog((String) response.getData(), false);
                } else {
                    AppHelper.showToast(this, (String) response.getData());
                    setResult(RESULT_OK);
                    finish();
                }

            } else {
                AppHelper.showErrorToast(this, ErrorMessages.getMessage(response.getErrorCode(), response.getErrorMessage()));
            }
        }
    }
}
