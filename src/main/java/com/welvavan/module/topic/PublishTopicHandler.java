/*
 * Publishes a topic draft by first asking the server whether the user may post, then uploading the
 * draft's media one file at a time, then sending the post and reporting its outcome. A single
 * shared instance holds the draft, a locally built TopicItem and the progress counters between
 * these steps. Upload replies come back through the HttpCallback methods, which use the request
 * type to pick the next step. Cover upload, upload token, Qiniu or in-house video upload and
 * server result each arrive as separate callbacks. Every failure path saves the draft to
 * preferences, sends the finish event and a full progress bar, then clears all state.
 */
package com.welvavan.module.topic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.Analytics;
import com.welvavan.AppPaths;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.executors.ThreadPools;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.algorithm.Encryptor;
import com.welvavan.http.HttpClient;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.UploadManager;
import com.welvavan.http.other.VideoUploadManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiConfig;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.service.LocationHelper;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.framework.base.utils.algorithm.HashUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.widget.richtext.RichTextEditor;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.i;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one publish in progress at a time in its fields. publish starts the chain and resetState
 * ends it, so the draft is null outside that window.
 */
public class PublishTopicHandler implements HttpCallback
{
    private static final String TAG = "PublishTopicHandler";
    /**
     * Default failure toast, shown when neither the server nor the error mapping gives a message.
     */
    public static final String SAVE_DRAFT_TIP = "主题发送失败，已保存至草稿箱";
    private static PublishTopicHandler instance;

    /**
     * There is one uploader per media kind, each tagged with its own request type, and they all
     * report to this object.
     */
    private UploadManager photoUploader = new UploadManager();
    private UploadManager videoCoverUploader = new UploadManager();
    private VideoUploadManager videoUploader = new VideoUploadManager();
    private UploadManager logoUploader = new UploadManager();

    /**
     * Set true only once the permission check passes. While false, updateProgress reports a full
     * bar instead of partial progress.
     */
    private boolean submitting = false;
    /**
     * Draft being published. It is read by every upload step and by submitToServer, and nulled by
     * resetState.
     */
    private TopicDraft draft;
    private TopicItem topicItem;
    private String captcha;

    /**
     * Tags for onRequestDone to tell which uploader answered. The values only need to be distinct
     * from each other.
     */
    private final int TYPE_PHOTO = 257;
    private final int TYPE_VIDEO_COVER = 258;
    private final int TYPE_VIDEO = 259;
    private final int TYPE_LOGO = 260;

    /**
     * One per media file to upload plus one for the final submit. checkPublishPermission sets it
     * for the chosen branch.
     */
    private int totalSteps = 1;     // 总共的步骤，图片数+发送到服务器
    private int completedSteps = 0; // 完成的步骤
    /**
     * Counts timer ticks, up to MAX_TICKS, so the bar moves before the first upload finishes.
     */
    private int extraProgress = 0;  // 增加的进度

    /**
     * With 2 ticks 25 ms apart, the bar gains two steps in about 50 ms after uploads start.
     */
    private final int MAX_TICKS = 2;    // 用于进度的Tick数
    private final int TICK_DELAY_MS = 25;
    private final int INITIAL_STEP = 1;

    /**
     * Each INITIAL_STEP message adds one tick and publishes progress, then reschedules itself
     * until MAX_TICKS is reached. Ticks 1 and 2 fire and the chain stops because 2 < 2 is false.
     */
    private Handler tickHandler = new CallbackHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (INITIAL_STEP == msg.what) {
                extraProgress++;
                updateProgress(false);

                if (extraProgress < MAX_TICKS) {
                    tickHandler.sendEmptyMessageDelayed(INITIAL_STEP, TICK_DELAY_MS);
                }
            }
        }
    };

    /**
     * Start time of each upload notification, keyed by the local path's hashCode (the same value
     * used as the notification id). This keeps later progress updates at the original timestamp.
     */
    private SparseArray<Long> notifyStartTimes = new SparseArray<>();

    /**
     * Field initializers run before this body whatever their position in the class, so
     * callbackHandler is already set when it is registered.
     */
    private PublishTopicHandler()
    {
        photoUploader.setRequestType(TYPE_PHOTO);
        videoCoverUploader.setRequestType(TYPE_VIDEO_COVER);
        videoUploader.setRequestType(TYPE_VIDEO);
        logoUploader.setRequestType(TYPE_LOGO);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
    }

    /**
     * Lazily creates the single instance. It is synchronized so two threads cannot both construct
     * it and register two event handlers.
     */
    public static synchronized PublishTopicHandler getInstance()
    {
        if (instance == null) {
            instance = new PublishTopicHandler();
        }

        return instance;
    }

    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        // Handles the server's reply to the submit. Only type 0 is acted on, and every type-0
        // reply ends with resetState.
        @EventNotifyCenter.MessageHandler(message = 660)
        public void onPostCreate(int type, boolean succ, TopicCallbackItem info)
        {
            if (0 == type) {
                Logger.i(TAG, " succ: " + succ + "info " + info);
                submitting = false;
                if (succ) {
                    // On a 201 reply, the toast, finish event and full bar are sent, but no post
                    // ID is stored and the 9714 event is not sent. The else branch does the
                    // reverse.
                    if (201 == info.code)
                    {
                        showToast(info.msg);
                        notifyTopicFinish();
                        updateProgress(true);
                        Analytics.getInstance().logEvent("click_publish_topic_trigger_key_word");
                    } else {
                        // An empty server message falls back to a default success text.
                        String successTip = TextUtils.isEmpty(info.msg) ? "发布成功" : info.msg;
                        showToast(successTip);
                        updateProgress(true);
                        // Replaces the -1 set in publish with the server's ID before the item is
                        // broadcast.
                        topicItem.setPostID(info.postID);
                        EventNotifyCenter.notifyEvent(ModuleEvents.class,
                                9714,
                                topicItem,
                                draft.getCatId(),
                                draft.getTagId());
                    }

                    Analytics.getInstance().logEvent("click_publish_topic_submit_success");
                    // When keepEditor is 202 the draft is kept in preferences and the fail-tip
                    // flag is set, even though the post succeeded. Otherwise the saved copy is
                    // removed.
                    if (info.keepEditor == 202)
                    {
                        PreferenceHelper.getInstance().putBoolean("show_publish_topic_fail_tip", true);
                        saveDraft();
                    } else {
                        clearSavedDraft();
                    }
                } else {
                    PreferenceHelper.getInstance().putBoolean("show_publish_topic_fail_tip", true);
                    // A failure with no info object shows the generic save-to-drafts tip.
                    // Otherwise the server code and message go through ErrorMessages for display.
                    if (info != null) {
                        String msg = ErrorMessages.getMessage(info.code, info.msg);
                        showToast(msg);
                        Analytics.getInstance().logEvent("click_publish_topic_trigger_filter_word");
                    } else {
                        showToast(SAVE_DRAFT_TIP);
                    }
                    Analytics.getInstance().logEvent("click_publish_topic_submit_failed");
                    notifyTopicFinish();
                    updateProgress(true);
                    // The draft is saved before resetState, because resetState nulls it.
                    saveDraft();
                }
                resetState();
            }
        }

        // Arrives after the video cover upload requests a token. A usable, non-empty token sends
        // the video to Qiniu, and anything else falls back to the in-house uploader starting at
        // index 0.
        @EventNotifyCenter.MessageHandler(message = 785)
        public void recvQiniuUploadToken(boolean succ, QiniuUploadToken info)
        {
            if (succ && (null != info) && info.canUse() && !CollectionUtils.isEmpty(info.upToken)) {
                uploadVideoToQiniu(info.upToken);
            } else {
                uploadVideo(0);
            }
        }
    };

    /**
     * Entry point. It needs a logged-in user, because the login info is dereferenced without a
     * check. The start event is sent on the caller's thread, and the permission check runs on
     * AsyncExecutor.
     */
    public void publish(@NonNull TopicDraft draft, String captcha)
    {
        this.draft = draft;
        this.captcha = captcha;

        // Builds a local placeholder of the post from the draft and the login user, so listeners
        // can show it before the server answers.
        topicItem = new TopicItem();
        LoginUserInfo loginUserInfo = UserManager.getInstance().getLoginUserInfo();
        UserBaseInfo userInfo = new UserBaseInfo();
        userInfo.userID = loginUserInfo.userID;
        userInfo.nick = loginUserInfo.nick;
        userInfo.age = loginUserInfo.age;
        userInfo.gender = loginUserInfo.gender;
        userInfo.avatar = loginUserInfo.avatar;
        userInfo.role = loginUserInfo.role;
        // The cast to int drops any fractional or out-of-int-range part of the credits value.
        userInfo.credits = (int)loginUserInfo.credits;
        userInfo.level = loginUserInfo.level;
        topicItem.setUserInfo(userInfo);
        topicItem.setCreateTime(System.currentTimeMillis());
        topicItem.setActiveTime(System.currentTimeMillis());
        topicItem.setHit(0);
        topicItem.setCommentCount(0);
        topicItem.setTitle(draft.getTitle());
        topicItem.setDetail(draft.getContent());
        topicItem.setLine(1);
        topicItem.setNotice(false);
        // A post ID of -1 marks the item as not yet created on the server.
        topicItem.setPostID(-1);

        // In APP_EDIT the logo is the cover and the first image, followed by the photos. For
        // example, a logo and 2 photos give 3 images.
        if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            topicItem.setPostTopicLocalUrl(draft.getLogo().localPath);
            topicItem.getImages().clear();
            topicItem.getImages().add(draft.getLogo().localPath);
            for (PictureUnit unit: this.draft.getPhotos()) {
                topicItem.getImages().add(unit.localPath);
            }
        } else if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            // In HYBRID_EDIT the first photo is the cover. Without photos, the cover and image
            // list stay untouched.
            if (!CollectionUtils.isEmpty(this.draft.getPhotos())) {
                topicItem.setPostTopicLocalUrl(this.draft.getPhotos().get(0).localPath);
                topicItem.getImages().clear();
                for (PictureUnit unit: this.draft.getPhotos()) {
                    topicItem.getImages().add(unit.localPath);
                }
            }
        } else {
            if (!CollectionUtils.isEmpty(this.draft.getPhotos())) {
                topicItem.setPostTopicLocalUrl(this.draft.getPhotos().get(0).localPath);
                topicItem.getImages().clear();
                for (PictureUnit unit: this.draft.getPhotos()) {
                    topicItem.getImages().add(unit.localPath);
                }
            }

            // A video overrides the photo cover, and its local path is also stored as the voice.
            // submitToServer later replaces the voice with the video JSON or null.
            if (!CollectionUtils.isEmpty(this.draft.getVideos())) {
                topicItem.setVoice(this.draft.getVideos().get(0).localPath);
                topicItem.setPostTopicLocalUrl(this.draft.getVideos().get(0).localPath);
            }
        }

        notifyTopicStart();

        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkPublishPermission();
            }
        });
    }

    /**
     * Asks the server for the user's status and picks the upload chain for the edit type. On
     * refusal or a network error it runs the failure steps (finish event, full bar, save draft,
     * reset).
     */
    private void checkPublishPermission()
    {
        HttpRequest httpRequest = HttpManager.getInstance()
                .url(ApiConfig.USER_STATUS).build();
        HttpDataSource<UserStatus> dataSource = HttpClient.create(httpRequest, UserStatus.class);
        DataSubscriber<UserStatus> subscriber = new DataSubscriber<UserStatus>() {
            @Override
            protected void onNewResult(DataSource<UserStatus> dataSource) {
                UserStatus info = dataSource.getResult();
                // A null reply, an unsuccessful reply and a user not allowed to post are all
                // treated alike as refusals.
                if (info != null && info.isSucc() && info.isAllowPublishTopic()) {
                    submitting = true;

                    if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                        // For example, 2 photos give 2 + logo 1 + submit 1 = 4 steps. The logo
                        // goes first, and its completion starts the photos.
                        totalSteps = draft.getPhotos().size() + 1 + 1;   // app图片总数+logo一张+发送到服务器一步
                        uploadLogo();
                    } else if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                        // For example, 3 photos give 4 steps, and a null list gives 1 step (submit
                        // only).
                        totalSteps = draft.getPhotos() == null ? 1 : draft.getPhotos().size() + 1;   // 照片数 + 发送到服务器一步
                        uploadPhoto(0);
                    } else {
                        if (CollectionUtils.size(draft.getVideos()) > 0) {
                            // For 1 video this is 3 steps. Only video index 0 is ever uploaded, as
                            // uploadVideoCover and uploadVideo check index == 0.
                            totalSteps = draft.getVideos().size() + 1 + 1;
                            uploadVideoCover(0);
                        } else {
                            totalSteps = draft.getPhotos() == null ? 1 : draft.getPhotos().size() + 1;   // 照片数 + 发送到服务器一步
                            uploadPhoto(0);
                        }
                    }
                    // Starts the tick chain only on the permitted path, after submitting is true,
                    // so the ticks show as partial progress.
                    tickHandler.sendEmptyMessageDelayed(INITIAL_STEP, TICK_DELAY_MS);
                } else {
                    // The user-status reply, possibly null, goes to listeners under 1800. A
                    // transport failure uses 1801 with no payload.
                    EventNotifyCenter.notifyEventUiThread(ModuleEvents.class,
                            1800, info);
                    notifyTopicFinish();
                    updateProgress(true);
                    saveDraft();
                    resetState();
                }
            }

            @Override
            protected void onFailure(DataSource<UserStatus> dataSource) {
                Logger.e(TAG, "submitTopic response error" + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1801);
                notifyTopicFinish();
                updateProgress(true);
                saveDraft();
                resetState();
            }
        };
        // The callbacks run on the default pool, so the upload chain starts off the UI thread.
        dataSource.subscribe(subscriber, ThreadPools.defaultExecutor());
    }

    /*--------------处理图片上传Start----------------*/
    @Override
    public void onRequestStart(HttpResponse response) {

    }

    /**
     * Shared by all four uploaders, so a failure at any upload step ends the whole publish. The
     * toast uses the mapped message, else the raw error message, else the default tip.
     */
    @Override
    public void onRequestFail(HttpResponse response) {
        PreferenceHelper.getInstance().putBoolean("show_publish_topic_fail_tip", true);
        submitting = false;
        String errorTip = ErrorMessages.getMessage(response.getErrorCode(), response.getErrorMessage());
        if (!CollectionUtils.isEmpty(errorTip)) {
            showToast(errorTip);
        } else if (!CollectionUtils.isEmpty(response.getErrorMessage())) {
            showToast(response.getErrorMessage());
        } else {
            showToast(SAVE_DRAFT_TIP);
        }
        Logger.i(TAG, "submit images failure " + response.getErrorMessage());
        notifyTopicFinish();
        updateProgress(true);
        saveDraft();

        // Runs last because notifyTopicFinish and saveDraft above still read the draft and topic
        // item.
        resetState();
    }

    @Override
    public void onRequestDone(HttpResponse response) {
        // Dispatches on the tag set in the constructor. Each branch stores the returned file ID,
        // then starts the next step and counts one completed step.
        if (TYPE_PHOTO == response.getRequestType()) {
            onPhotoUploaded(photoUploader.getIndex(), (HTUploadInfo) response.getData());
            // The next photo is scheduled asynchronously, so the step count and progress update
            // below run before it uploads.
            uploadPhoto(photoUploader.getIndex()+1);
            completedSteps++;
            updateProgress(false);
        } else if (TYPE_VIDEO_COVER == response.getRequestType()) {
            PublishTopicHandler.this.onVideoCoverUploaded(videoCoverUploader.getIndex(), (HTUploadInfo) response.getData());
            // After the cover, the chain continues only when the token event arrives in
            // recvQiniuUploadToken.
            TopicRequestManager.getInstance().requestQiniuUploadToken();
            completedSteps++;
            updateProgress(false);
        } else if (TYPE_VIDEO == response.getRequestType()) {
            PublishTopicHandler.this.onVideoUploaded(videoUploader.getIndex(), (HTUploadInfo) response.getData());
            // uploadVideo(1) finds index != 0 and submits, so a single video completes the chain.
            uploadVideo(videoUploader.getIndex()+1);
            completedSteps++;
            updateProgress(false);
        } else if (TYPE_LOGO == response.getRequestType()) {
            HTUploadInfo info = (HTUploadInfo) response.getData();
            // The logo's fid is read later by submitToServer in the APP_EDIT branch.
            draft.getLogo().fid = info.getFid();
            uploadPhoto(0);
            // No progress event is sent here. The count shows in the next updateProgress call.
            completedSteps++;
        }
    }

    /**
     * Copies the server's url and fid (and the gif variants) onto the photo at the uploader's
     * current index.
     */
    protected void onPhotoUploaded(int index, HTUploadInfo info)
    {
        List<PictureUnit> photos = draft.getPhotos();
        Logger.v(TAG,"setImageFid(%s)", info.getFid() + " ,gifUrl is " + info.getGifUrl());
        photos.get(index).url = info.getUrl();
        photos.get(index).fid = info.getFid();
        photos.get(index).gifUrl = info.getGifUrl();
        photos.get(index).gifFid = info.getGifFid();
    }

    /**
     * Uploads photo index and, through onRequestDone, each later one in turn. Each call runs as a
     * new AsyncExecutor task, so skipping a missing file does not grow the stack.
     */
    protected void uploadPhoto(final int index)
    {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<PictureUnit> photos = draft.getPhotos();
                boolean isUploadFinished = false;

                // A null list or an index past the end ends the chain and submits. A file that
                // cannot be produced is skipped, and its null fid is filtered out in submitToServer.
                if ((photos != null) && (index < photos.size())) {
                    PictureUnit photo = photos.get(index);
                    File file;
                    // GIFs are uploaded as is. Other images are compressed into the cache
                    // directory first.
                    if (photo.getIsGif()) {
                        file = new File(photo.localPath);
                    } else {
                        file = ImageUtils.compressFile(new File(photo.localPath), new File(AppPaths.getCachePath()));
                    }
                    if ((file != null) && file.exists()) {
                        photoUploader.setIndex(index);
                        photoUploader.setFilePath(file.getAbsolutePath());
                        photoUploader.setCallback(PublishTopicHandler.this);
                        photoUploader.execute();
                    } else {
                        uploadPhoto(index + 1);
                    }
                } else {
                    isUploadFinished = true;
                }

                if (isUploadFinished) {
                    PublishTopicHandler.this.submitToServer();
                }
            }
        });
    }

    /**
     * Compresses and uploads the logo. A missing file ends the publish at once with the failure
     * steps, without touching the photos.
     */
    protected void uploadLogo()
    {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = ImageUtils.compressFile(new File(draft.getLogo().localPath), new File(AppPaths.getCachePath()));
                if ((file != null) && file.exists()) {
                    logoUploader.setIndex(0);
                    logoUploader.setFilePath(file.getAbsolutePath());
                    logoUploader.setCallback(PublishTopicHandler.this);
                    logoUploader.execute();
                } else {
                    // The toast is posted to the main looper, because this runs on an executor
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("logo图不存在，请重新上传");
                        }
                    });
                    notifyTopicFinish();
                    updateProgress(true);
                    saveDraft();
                    resetState();
                }
            }
        });
    }

    private void onVideoCoverUploaded(int index, HTUploadInfo info)
    {
        Logger.v(TAG, "setVideoImageFid(%s)", info.getFid());
        draft.getVideos().get(index).imgurl = info.getUrl();
        draft.getVideos().get(index).imgfid = info.getFid();
    }

    /**
     * Handles only index 0. The cover frame comes from VideoImageCache, and a cache miss fails the
     * publish with no fallback.
     */
    private void uploadVideoCover(int index)
    {
        boolean isUploadFinished = false;

        if ((index < draft.getVideos().size()) && (index == 0)) {
            VideoUnit photo = draft.getVideos().get(index);
            Bitmap bm = VideoImageCache.getBitmap(photo.localPath);
            if (bm == null) {
                Logger.w(TAG, "bitmap cache is NULL");
                onVideoUploadFailed();
                return;
            }

            String path = ImageUtils.saveBitmap(bm, AppPaths.getCachePath(), 300 * 1000);
            // Uploads only when the video has an id other than -1, no server url yet, and the
            // saved frame exists. Otherwise it goes straight to uploadVideo(0), which skips the
            // token request.
            if ((photo.id != -1) && CollectionUtils.isEmpty(photo.url) && FileUtils.exists(path)) {
                videoCoverUploader.setIndex(index);
                videoCoverUploader.setFilePath(path);
                videoCoverUploader.setCallback(this);
                videoCoverUploader.execute();
            } else {
                isUploadFinished = true;
            }
        } else {
            isUploadFinished = true;
        }

        if (isUploadFinished) {
            PublishTopicHandler.this.uploadVideo(0);
        }
    }

    /**
     * Stores the in-house uploader's url and fid on the video so that submitToServer can build the
     * video JSON.
     */
    private void onVideoUploaded(int index, HTUploadInfo info)
    {
        Logger.v(TAG, "setVideoFid(%s)", info.getFid());
        draft.getVideos().get(index).url = info.getUrl();
        draft.getVideos().get(index).fid = info.getFid();
    }

    /**
     * Fallback video path, used when no usable Qiniu token arrives. It uploads video 0 only if it
     * has no url yet and its file exists, and otherwise submits directly.
     */
    private void uploadVideo(int index)
    {
        boolean isUploadFinished = false;

        if ((index < draft.getVideos().size()) && (index == 0)) {
            VideoUnit photo = draft.getVideos().get(index);

            if ((photo.id != -1) && CollectionUtils.isEmpty(photo.url) && FileUtils.exists(photo.localPath)) {
                videoUploader.setIndex(index);
                videoUploader.setFilePath(photo.localPath);
                videoUploader.setCallback(this);
                videoUploader.execute();
            } else {
                isUploadFinished = true;
            }
        } else {
            isUploadFinished = true;
        }

        if (isUploadFinished) {
            PublishTopicHandler.this.submitToServer();
        }
    }

    /**
     * Uploads video 0 to Qiniu, showing a system notification with its progress. On success it
     * stores the returned key as the video's fid and submits. Any failure cancels the notification
     * and ends the publish.
     */
    private void uploadVideoToQiniu(String uploadToken)
    {
        com.qiniu.android.storage.UploadManager uploadManager;

        try {
            Configuration configuration = new Configuration.Builder()
                    .wL(0)
                    .a(com.qiniu.android.common.e.exb)
                    .recorder(new FileRecorder(AppPaths.getRecordPath()), new KeyGenerator() {
                        @Override
                        public String gen(String key, File file) {
                            // The record name depends on the path, modification time and length,
                            // so an unchanged file maps to the same .progress record and the
                            // upload can resume from it.
                            String name = i.nk(HashUtils.hash(file.getAbsolutePath() + ":" +
                                    file.lastModified() + ":" + file.length())) + ".progress";
                            return name;
                        }
                    }).build();

            uploadManager = new com.qiniu.android.storage.UploadManager(configuration);
        } catch (IOException e) {
            Logger.e(TAG, "create file err " + e);

            Configuration configuration = new Configuration.Builder()
                    .a(com.qiniu.android.common.e.exb)
                    .wL(0)
                    .build();
            uploadManager = new com.qiniu.android.storage.UploadManager(configuration);
        }

        final String localPath = draft.getVideos().get(0).localPath;
        File uploadFile = new File(localPath);
        UploadOptions uploadOptions = new UploadOptions(null,
                null,
                false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Logger.v(TAG, "current progress " + percent);
                        // The fraction is scaled and truncated, for example 0.375 becomes 37.
                        int progress = (int)(100 * percent);
                        updateUploadProgress(localPath, progress);
                    }
                }, null);

        showUploadNotification(localPath);

        // The file name falls back to its plain form if encryption throws.
        String encryptName;
        try {
            encryptName = Encryptor.encrypt(uploadFile.getName().getBytes());
        }
        catch (Exception e2) {
            encryptName = uploadFile.getName();
        }
        // On Android File.separator is "/", so user 42 at time 1234 gives "qiniu/42/1234/"
        // followed by the encrypted name.
        String key = "qiniu/" + UserManager.getInstance().getUserid() + File.separator + System.currentTimeMillis()
                + File.separator + encryptName;
        uploadManager.put(uploadFile, key, uploadToken, new UpCompletionHandler(){
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonData) {
                        // The notification is removed first, whether the upload succeeded or not.
                        cancelUploadNotification(localPath);

                        if ((null != responseInfo) && responseInfo.avy()) {
                            try {
                                // The response JSON must carry a non-empty "key". A missing key or
                                // a JSON error both count as a failed upload.
                                String fileKey = jsonData.getString("key");
                                if (!CollectionUtils.isEmpty(fileKey)) {
                                    draft.getVideos().get(0).fid = fileKey;
                                    PublishTopicHandler.this.submitToServer();
                                } else {
                                    Logger.e(TAG, "upload video key is NULL");
                                    // This literal is the same text as SAVE_DRAFT_TIP.
                                    showToast("主题发送失败，已保存至草稿箱");
                                    onVideoUploadFailed();
                                }
                            } catch (JSONException e1) {
                                Logger.e(TAG, "Json err " + e1);
                                showToast("主题发送失败，已保存至草稿箱");
                                onVideoUploadFailed();
                            }

                            Logger.v(TAG, "yy");
                        } else {
                            Logger.e(TAG, "upload err " + responseInfo.toString());
                            showToast("主题发送失败，已保存至草稿箱");
                            onVideoUploadFailed();
                        }
                    }
                },
                uploadOptions);
    }

    /**
     * Posts the first upload notification at 0% and records its start time. The id is
     * localPath.hashCode(), so updates and cancel for the same path target this notification.
     */
    private void showUploadNotification(String localPath)
    {
        Context context = AppFramework.getInstance().getAppContext();
        long when = System.currentTimeMillis();
        notifyStartTimes.put(localPath.hashCode(), when);

        Intent notifyIntent = new Intent();
        String intentClass = "com.welvavan.ui.bbs.TopicListDrawerActivity";
        notifyIntent.setClassName(context.getPackageName(), intentClass);
        notifyIntent.putExtra("EXTRA_CAT_ID", draft.getCatId());
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // category extra.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int drawable = AppResources.DrawableRes.ic_launcher;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(drawable)
                        .setContentTitle("视频上传")
                        .setContentText("准备上传....")
                        .setProgress(100, 0, false)
                        .setOngoing(false)
                        .setWhen(when)
                        .setDefaults(96)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(notifyPendingIntent);
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) AppFramework.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(localPath.hashCode(), notification);
    }

    /**
     * Rebuilds the whole notification at the new percent, for example "已上传(37%)", under the same
     * id. It keeps the recorded start time so the timestamp does not change between updates.
     */
    private void updateUploadProgress(String localPath, int progress)
    {
        Context context = AppFramework.getInstance().getAppContext();
        Long value = notifyStartTimes.get(localPath.hashCode());
        // If no start was recorded, the current time is used.
        long when = value != null ? value : System.currentTimeMillis();
        Intent notifyIntent = new Intent();
        String intentClass = "com.welvavan.ui.bbs.TopicListDrawerActivity";
        notifyIntent.setClassName(context.getPackageName(), intentClass);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("EXTRA_CAT_ID", draft.getCatId());
        int drawable = AppResources.DrawableRes.ic_launcher;
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(drawable)
                        .setContentTitle("视频上传")
                        .setContentText(String.format(Locale.getDefault(), "已上传(%d%%)", progress))
                        .setProgress(100, progress, false)
                        .setOngoing(false)
                        .setWhen(when)
                        .setDefaults(96)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(notifyPendingIntent);
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) AppFramework.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(localPath.hashCode(), notification);
    }

    /**
     * Drops the start time along with the notification, so a later upload of the same path starts
     * afresh.
     */
    private void cancelUploadNotification(String localPath)
    {
        notifyStartTimes.remove(localPath.hashCode());
        NotificationManager mNotificationManager =
                (NotificationManager) AppFramework.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(localPath.hashCode());
    }

    // 请求论坛服务器，提交信息
    private void submitToServer()
    {
        // The location is read once and sent with whichever publish request the edit type selects.
        double longitude = LocationHelper.getInstance().getLongitude();
        double latitude = LocationHelper.getInstance().getLatitude();
        Logger.i(TAG , "the location of user post topic in lng " + longitude + " lat " + latitude);
        // APP_EDIT sends the logo fid separately from the photo fids. It needs a non-null photo
        // list, as that branch iterates it without a check.
        if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            List<String> images = new ArrayList<String>();
            // Photos whose upload was skipped have a null fid and are left out here. For example,
            // 3 photos with 1 missing file send 2 fids.
            for (PictureUnit photo : this.draft.getPhotos()) {
                if (photo.fid != null) {
                    images.add(photo.fid);
                    Logger.v(TAG,"fid(%s)", photo.fid);
                }
            }

            TopicRequestManager.getInstance().publish(draft.getTitle(), this.draft.getAppVersion(),
                this.draft.getAppSize(), this.draft.getAppSystem(), this.draft.getAppLink(), this.draft.getLogo().fid,
                images, this.draft.getContent(), this.draft.getAppLanguage(), this.draft.getAppOrientation(),
                this.draft.getCatId(), this.draft.getTagId(), 0, longitude, latitude);
        } else if (draft.getEditType() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            String title = draft.getTitle();
            // HYBRID_EDIT sends the body as tagged markup built from the rich-text items instead
            // of an image list.
            String detail = buildDetailHtml();
            TopicRequestManager.getInstance().publish(title, detail, this.draft.getCatId(), draft.getTagId(),
                0, captcha, "", null, this.draft.getRemindUsers(), 1, longitude, latitude);
        } else {
            List<String> images = new ArrayList<String>();
            if (!CollectionUtils.isEmpty(this.draft.getPhotos())) {
                for (PictureUnit photo : this.draft.getPhotos()) {
                    if (photo.fid != null) {
                        images.add(photo.fid);
                        Logger.v(TAG, "fid(%s)", photo.fid);
                    }
                }
            }

            String voice = null;
            // Video JSON is built only when both the cover fid and the video fid are set.
            // Otherwise voice stays null and the post goes out without a video.
            if (CollectionUtils.size(draft.getVideos()) > 0) {
                VideoUnit vu = draft.getVideos().get(0);
                if ((null != vu) && (vu.imgfid != null) && (vu.fid != null)) {
                    VideoInfo info = new VideoInfo(vu.imgfid, vu.fid, vu.length);
                    info.height = vu.height;
                    info.width = vu.width;
                    info.videoSize = vu.size;

                    try {
                        voice = JsonHelper.toJson(info);
                        Logger.i(TAG, "video fill(%s)", voice);
                    } catch (Exception e) {
                        Logger.e(TAG, "toJsonString " + e.getMessage());
                    }
                } else {
                    if (null != vu) {
                        Logger.i(TAG, "video got error para imgfid(%s) imgurl(%s) fid(%s) url(%s)",
                                vu.imgfid, vu.imgurl, vu.fid, vu.url);
                    } else {
                        Logger.i(TAG, "video got error para vu null");
                    }
                }
            } else {
                Logger.i(TAG, "video no");
            }
            // Replaces the local path set in publish with the JSON (or null) that is actually
            // sent.
            topicItem.setVoice(voice);
            TopicRequestManager.getInstance().publish(draft.getTitle(), draft.getContent(),
                    draft.getCatId(), draft.getTagId(), 0, captcha, voice,
                    images, this.draft.getRemindUsers(), 0, longitude, latitude);
        }
    }

    /**
     * Failure steps for the video chain. It sets the fail-tip flag, sends the finish event and
     * full bar, saves the draft and resets, in an order that keeps the draft readable until
     * resetState.
     */
    private void onVideoUploadFailed()
    {
        PreferenceHelper.getInstance().putBoolean("show_publish_topic_fail_tip", true);

        notifyTopicFinish();
        updateProgress(true);
        saveDraft();
        resetState();
    }

    private void saveDraft()
    {
        // Serializes the whole draft under "PublishTopic", replacing any earlier copy. The draft
        // must still be set, so this is always called before resetState.
        PreferenceHelper.getInstance().putString("PublishTopic", JsonHelper.toJson(this.draft));
        Logger.i(TAG, " data save success");
    }

    private void clearSavedDraft()
    {
        if (PreferenceHelper.getInstance().contains("PublishTopic")) {
            PreferenceHelper.getInstance().remove("PublishTopic");
        }
    }

    /**
     * Joins the rich-text items in order. Text becomes <text>…</text> and an image becomes
     * <image>fid,width,height</image>, so "hi" then a 640x480 image with fid abc gives
     * "<text>hi</text><image>abc,640,480</image>". Other item types are dropped.
     */
    public String buildDetailHtml()
    {
        StringBuilder sb = new StringBuilder();
        for (RichTextEditor.EditItemInfo info: this.draft.getRichInfos()) {
            if (info.type == RichTextEditor.ViewDataType.TEXT.getValue()) {
                sb.append("<text>").append(info.text).append("</text>");
            } else if (info.type == RichTextEditor.ViewDataType.IMAGE.getValue()) {
                sb.append("<image>").append(String.format("%s,%d,%d",
                    info.picture.fid, info.picture.width, info.picture.height)).append("</image>");
            }
        }

        return sb.toString();
    }

    /**
     * Shows a centred short toast with a custom layout and white text, built from the application
     * context.
     */
    private void showToast(String msg)
    {
        Context context = AppFramework.getInstance().getAppContext();
        int color = context.getResources().getColor(AppResources.ColorRes.white);

        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.toast_view,null);
        TextView toast_msg = (TextView) view.findViewById(AppResources.IdRes.toast_msg);
        toast_msg.setTextColor(color);
        toast_msg.setText(msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Reads the current draft, which resetState nulls, so this is meaningful only while a publish
     * is in progress.
     */
    public long getCatId()
    {
        return draft.getCatId();
    }

    public boolean isSubmitting()
    {
        return submitting;
    }

    public TopicItem getTopicItem()
    {
        return topicItem;
    }

    /**
     * 通知准备发布帖子
     */
    private void notifyTopicStart()
    {
        EventNotifyCenter.notifyEvent(ModuleEvents.class,
                606, topicItem, draft.getCatId());
    }

    /**
     * 通知帖子发布完毕（发送到服务器后或者通知取消发布）
     */
    private void notifyTopicFinish()
    {
        EventNotifyCenter.notifyEvent(ModuleEvents.class,
                607, topicItem, draft.getCatId());
    }

    /**
     * Publishes progress as (completed steps + ticks) out of (totalSteps + MAX_TICKS). For
     * example, 3 photos, 1 uploaded and both ticks done give 3 of 6. An end call, or any call
     * while not submitting, reports total of total.
     */
    private void updateProgress(boolean isEnd)
    {
        final int current = completedSteps + extraProgress;
        // The tick steps are added to the total so that a full bar needs both the ticks and every
        // step.
        final int total = totalSteps + MAX_TICKS; // 上传完+tick增加打满进度时间
        Logger.i(TAG, "current: " + completedSteps + " AddCurrent: " + extraProgress + "total: " + total);
        if(!isEnd && submitting){
            EventNotifyCenter.notifyEvent(ModuleEvents.class, 9713,
                    current, total);}
        else {
            EventNotifyCenter.notifyEvent(ModuleEvents.class, 9713,
                    total,total);
        }
    }

    /**
     * Restores the field defaults so the singleton can start a new publish. Callers run it last
     * because it nulls the draft and topic item that the finish and save steps read.
     */
    private void resetState()
    {
        topicItem = null;
        draft = null;
        submitting = false;
        captcha = null;
        totalSteps = 1;
        completedSteps = 0;
        extraProgress = 0;
    }
}
