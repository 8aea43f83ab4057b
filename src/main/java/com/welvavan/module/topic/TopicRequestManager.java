package com.welvavan.module.topic;

import android.content.Context;
import android.text.TextUtils;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The forum's requests; each reply is told by a ModuleEvents event. */
public class TopicRequestManager {
    private static final TopicRequestManager instance = new TopicRequestManager();

    public static TopicRequestManager getInstance() {
        return instance;
    }

    /** A topic: ModuleEvents 602 (boolean succ, long postId, TopicItem topic). */
    public void requestTopicDetail(final long postId) {
        final HttpRequest request = HttpManager.getInstance().url("/topic/detail").param("post_id", postId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                TopicDetail reply = body == null ? null : JsonHelper.fromJson(body, TopicDetail.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 602, succ, postId, succ ? reply.post : null);
            }
        });
    }

    private static class TopicDetail extends SimpleBaseInfo {
        TopicItem post;
    }

    /** A category and its tags: ModuleEvents 622 (int categoryId, TopicCategory category, null on failure). */
    public void loadCategory(final int categoryId) {
        HttpRequest request = HttpManager.getInstance().url("/category/detail").param("cat_id", categoryId).build();
        send(request, CategoryDetail.class, new Reply<CategoryDetail>() {
            @Override
            public void done(CategoryDetail reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 622, categoryId,
                        reply != null && reply.isSucc() ? reply.category : null);
            }
        });
    }

    /** The limits of a topic's video: ModuleEvents 1808 (boolean succ, VideoLimitInfo info). */
    public void refresh() {
        HttpRequest request = HttpManager.getInstance().url("/topic/video-limit").build();
        send(request, VideoLimitInfo.class, new Reply<VideoLimitInfo>() {
            @Override
            public void done(VideoLimitInfo reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1808, reply != null && reply.isSucc(), reply);
            }
        });
    }

    /**
     * What the user may post in the category: ModuleEvents 648 (CreatePowerInfo info, null on failure; the
     * tag, next and clickItem given here). The answer is kept per user, stamped with the hour, for the
     * category's next post (AppSettings.getCreatePowerInfo).
     */
    public void requestCreatePowerInfo(Context context, final long catId, final String tag, final boolean next,
            final Object clickItem) {
        final long uid = UserManager.getInstance().getUserid();
        HttpRequest request = HttpManager.getInstance().url("/topic/create-power").param("cat_id", catId).build();
        send(request, CreatePowerInfo.class, new Reply<CreatePowerInfo>() {
            @Override
            public void done(CreatePowerInfo reply) {
                if (reply != null && reply.isSucc()) {
                    remember(uid, catId, reply);
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 648, reply, tag, next, clickItem);
            }
        });
    }

    private static void remember(long uid, long catId, CreatePowerInfo reply) {
        CreatePowerInfo kept = AppSettings.getInstance().getCreatePowerInfo(uid);
        CreatePowerInfo info = reply;
        info.topicCats = kept != null && kept.topicCats != null ? kept.topicCats : new HashMap<Long, Integer>();
        info.topicHours = kept != null && kept.topicHours != null ? kept.topicHours : new HashMap<Long, String>();
        if (reply.ispower == 1) {
            info.topicCats.put(catId, reply.ispower);
        } else {
            info.topicCats.remove(catId);
            info.topicTipTitle = reply.title;
            info.topicTipMsg = reply.message;
        }
        info.topicHours.put(catId, DateUtil.getNowHour());
        AppSettings.getInstance().setCreatePowerInfo(uid, info);
    }

    /** The forum's rules: ModuleEvents 1042 (boolean succ, BbsRegulationInfo info). */
    public void requestBbsRegulation() {
        HttpRequest request = HttpManager.getInstance().url("/bbs/regulation").build();
        send(request, BbsRegulationInfo.class, new Reply<BbsRegulationInfo>() {
            @Override
            public void done(BbsRegulationInfo reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1042, reply != null && reply.isSucc(), reply);
            }
        });
    }

    /**
     * A new topic (rich 0: plain text with pictures or a video; rich 1: tagged text and pictures): ModuleEvents
     * 660 (int type, boolean succ, TopicCallbackItem info, null after a network failure).
     */
    public void publish(String title, String detail, long catId, long tagId, int type, String patcha, String voice,
            List<String> images, List<UserBaseInfo> remindUsers, int rich, double longitude, double latitude) {
        List<Long> remindIds = new ArrayList<>();
        if (remindUsers != null) {
            for (UserBaseInfo user : remindUsers) {
                remindIds.add(user.userID);
            }
        }
        HttpRequest request = HttpManager.getInstance().url("/topic/create").post()
                .param("title", title).param("detail", detail).param("cat_id", catId).param("tag_id", tagId)
                .param("patcha", patcha).param("voice", voice).param("images", join(images))
                .param("remind_users", join(remindIds)).param("rich", rich)
                .param("longitude", longitude).param("latitude", latitude).build();
        sendTopic(request, type);
    }

    /** A new app-share topic: ModuleEvents 660 as for other topics. */
    public void publish(String title, String appVersion, String appSize, String appSystem, String appLink,
            String logoFid, List<String> images, String detail, String appLanguage, int appOrientation, long catId,
            long tagId, int type, double longitude, double latitude) {
        HttpRequest request = HttpManager.getInstance().url("/topic/create").post()
                .param("app", 1).param("title", title).param("app_version", appVersion).param("app_size", appSize)
                .param("app_system", appSystem).param("app_link", appLink).param("app_logo", logoFid)
                .param("images", join(images)).param("detail", detail).param("app_language", appLanguage)
                .param("app_orientation", appOrientation).param("cat_id", catId).param("tag_id", tagId)
                .param("longitude", longitude).param("latitude", latitude).build();
        sendTopic(request, type);
    }

    private void sendTopic(HttpRequest request, final int type) {
        send(request, TopicReply.class, new Reply<TopicReply>() {
            @Override
            public void done(TopicReply reply) {
                TopicCallbackItem info = null;
                if (reply != null) {
                    info = new TopicCallbackItem();
                    info.code = reply.code;
                    info.msg = reply.msg;
                    info.postID = reply.postID;
                    info.keepEditor = reply.keepEditor;
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 660, type, reply != null && reply.isSucc(), info);
            }
        });
    }

    /** A token for sending the video straight to the cloud: ModuleEvents 785 (boolean succ, QiniuUploadToken info). */
    public void notifyUploadProgress() {
        HttpRequest request = HttpManager.getInstance().url("/upload/token").build();
        send(request, QiniuUploadToken.class, new Reply<QiniuUploadToken>() {
            @Override
            public void done(QiniuUploadToken reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 785, reply != null && reply.isSucc(), reply);
            }
        });
    }

    /** Changes an app-share topic: ModuleEvents 10561 (boolean succ, SimpleBaseInfo info). */
    public void publishAppTopic(long postId, String title, String version, String size, String system, String link,
            String logoFid, int orientation, List<String> screenshots, String introduce, String language, long tagId,
            int appPost) {
        HttpRequest request = HttpManager.getInstance().url("/topic/app/edit").post()
                .param("post_id", postId).param("title", title).param("app_version", version).param("app_size", size)
                .param("app_system", system).param("app_link", link).param("app_logo", logoFid)
                .param("app_orientation", orientation).param("images", join(screenshots))
                .param("detail", introduce).param("app_language", language).param("tag_id", tagId)
                .param("app_post", appPost).build();
        send(request, SimpleBaseInfo.class, new Reply<SimpleBaseInfo>() {
            @Override
            public void done(SimpleBaseInfo reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 10561, reply != null && reply.isSucc(), reply);
            }
        });
    }

    private static String join(List<?> values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    private interface Reply<T> {
        /** On a worker thread; reply is null when the server could not be reached. */
        void done(T reply);
    }

    private static <T> void send(final HttpRequest request, final Class<T> type, final Reply<T> reply) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                reply.done(body == null ? null : JsonHelper.fromJson(body, type));
            }
        });
    }

    private static class CategoryDetail extends SimpleBaseInfo {
        TopicCategory category;
    }

    private static class TopicReply extends SimpleBaseInfo {
        long postID;
    }
}
