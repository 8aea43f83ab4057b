/*
 * Issues the forum's network calls. Each public method builds its request on the caller's thread
 * and hands it to send, which fetches and parses it on AsyncExecutor's worker. A Reply callback
 * then turns the parsed reply, or null when no body came back, into a ModuleEvents message posted
 * to the UI thread. Besides events, the only thing written is the per-user posting permission that
 * remember keeps in AppSettings. Private envelope classes unwrap the single field in which some
 * endpoints nest their payload.
 */
package com.welvavan.module.topic;

import android.content.Context;
import android.text.TextUtils;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSignInInfo;
import com.welvavan.data.topic.UserSupplementSignIn;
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
                // Fetches and parses directly. A missing body and a failed reply both give succ
                // false with a null topic, and postId is echoed so listeners can match the answer
                // to their topic.
                String body = request.fetch();
                TopicDetail reply = body == null ? null : JsonHelper.fromJson(body, TopicDetail.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 602, succ, postId, succ ? reply.post : null);
            }
        });
    }

    /**
     * Envelope for the detail reply; the topic sits in its post field.
     */
    private static class TopicDetail extends SimpleBaseInfo {
        TopicItem post;
    }

    /** A category and its tags: ModuleEvents 622 (int categoryId, TopicCategory category, null on failure). */
    public void loadCategory(final int categoryId) {
        HttpRequest request = HttpManager.getInstance().url("/category/detail").param("cat_id", categoryId).build();
        send(request, CategoryDetail.class, new Reply<CategoryDetail>() {
            @Override
            public void done(CategoryDetail reply) {
                // Listeners get only the category or null, so a missing body and a server refusal
                // look the same.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 622, categoryId,
                        reply != null && reply.isSucc() ? reply.category : null);
            }
        });
    }

    /** The limits of a topic's video: ModuleEvents 1808 (boolean succ, VideoLimitInfo info). */
    public void requestVideoLimit() {
        HttpRequest request = HttpManager.getInstance().url("/topic/video-limit").build();
        send(request, VideoLimitInfo.class, new Reply<VideoLimitInfo>() {
            @Override
            public void done(VideoLimitInfo reply) {
                // As in most events here, succ is false both when nothing came back and when the
                // server refused; info is then null or the refusal respectively.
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
        // Captured before the request, so the answer is stored for the user who asked even if
        // another user logs in meanwhile.
        final long uid = UserManager.getInstance().getUserid();
        HttpRequest request = HttpManager.getInstance().url("/topic/create-power").param("cat_id", catId).build();
        send(request, CreatePowerInfo.class, new Reply<CreatePowerInfo>() {
            @Override
            public void done(CreatePowerInfo reply) {
                // Only a successful answer is remembered; the event still carries whatever was
                // parsed, or null when nothing arrived.
                if (reply != null && reply.isSucc()) {
                    remember(uid, catId, reply);
                }
                // tag, next and clickItem pass through unchanged, so the listener can tell which
                // request and click this answer belongs to.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 648, reply, tag, next, clickItem);
            }
        });
    }

    /**
     * Merges this answer into the user's stored record and saves it, so the reply object becomes
     * the new stored record. For example, with stored topicCats {3=1}, an answer for category 5
     * with ispower 1 gives {3=1, 5=1}. A later answer for category 3 with ispower 0 then gives
     * {5=1} and copies its title and message into the tip fields.
     */
    private static void remember(long uid, long catId, CreatePowerInfo reply) {
        CreatePowerInfo kept = AppSettings.getInstance().getCreatePowerInfo(uid);
        // The stored maps are reused, not rebuilt, and a missing record or map starts an empty
        // one, so a user's first answer saves a new map.
        reply.topicCats = kept != null && kept.topicCats != null ? kept.topicCats : new HashMap<Long, Integer>();
        reply.topicHours = kept != null && kept.topicHours != null ? kept.topicHours : new HashMap<Long, String>();
        if (reply.ispower == 1) {
            reply.topicCats.put(catId, reply.ispower);
        } else {
            reply.topicCats.remove(catId);
            reply.topicTipTitle = reply.title;
            reply.topicTipMsg = reply.message;
        }
        // Stamped on both branches, so the hour records when the category was last asked, whatever
        // the answer was.
        reply.topicHours.put(catId, DateUtil.getNowHour());
        AppSettings.getInstance().setCreatePowerInfo(uid, reply);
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
    public void publish(String title, String detail, long catId, long tagId, int type, String captcha, String voice,
            List<String> images, List<UserBaseInfo> remindUsers, int rich, double longitude, double latitude) {
        // Only the user ids are sent; a null list of users sends an empty remind_users value.
        List<Long> remindIds = new ArrayList<>();
        if (remindUsers != null) {
            for (UserBaseInfo user : remindUsers) {
                remindIds.add(user.userID);
            }
        }
        // Lists are sent as comma-joined strings; for example, images ["a", "b"] becomes "a,b".
        HttpRequest request = HttpManager.getInstance().url("/topic/create").post()
                .param("title", title).param("detail", detail).param("cat_id", catId).param("tag_id", tagId)
                .param("patcha", captcha).param("voice", voice).param("images", join(images))
                .param("remind_users", join(remindIds)).param("rich", rich)
                .param("longitude", longitude).param("latitude", latitude).build();
        // Both publish forms share sendTopic, so listeners get event 660 whichever form was used;
        // type is only echoed back.
        sendTopic(request, type);
    }

    /** A new app-share topic: ModuleEvents 660 as for other topics. */
    public void publish(String title, String appVersion, String appSize, String appSystem, String appLink,
            String logoFid, List<String> images, String detail, String appLanguage, int appOrientation, long catId,
            long tagId, int type, double longitude, double latitude) {
        // app 1 marks the topic as an app share, and the form carries the app's details in place
        // of the captcha, voice and remind fields.
        HttpRequest request = HttpManager.getInstance().url("/topic/create").post()
                .param("app", 1).param("title", title).param("app_version", appVersion).param("app_size", appSize)
                .param("app_system", appSystem).param("app_link", appLink).param("app_logo", logoFid)
                .param("images", join(images)).param("detail", detail).param("app_language", appLanguage)
                .param("app_orientation", appOrientation).param("cat_id", catId).param("tag_id", tagId)
                .param("longitude", longitude).param("latitude", latitude).build();
        sendTopic(request, type);
    }

    /**
     * Turns any parsed reply into a TopicCallbackItem, success or not, so a refusal still delivers
     * its code, message and keepEditor. info is null only when no body came back.
     */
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
    public void requestQiniuUploadToken() {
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
        // Edits the existing post named by postId; screenshots are comma-joined into images as in
        // publish, and appPost is sent as given.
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

    /**
     * A page of a category's topics (category 0: the followed categories), by sort type and tag (0: all):
     * ModuleEvents 601 (String tag, boolean succ, String start, BbsTopic info, long catId, long tagId), with the
     * tag, start, category and tag given here.
     */
    public void requestTopicList(final String tag, final long catId, final long tagId, int sortType,
            final String start, int count) {
        // start is the cursor from the previous page's BbsTopic.start and is passed back as is. It
        // is echoed with tag, catId and tagId so listeners can match each page to the list and
        // position it belongs to.
        HttpRequest request = HttpManager.getInstance().url("/topic/list").param("cat_id", catId)
                .param("tag_id", tagId).param("sort", sortType).param("start", start).param("count", count).build();
        send(request, BbsTopic.class, new Reply<BbsTopic>() {
            @Override
            public void done(BbsTopic reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 601, tag, reply != null && reply.isSucc(),
                        start, reply, catId, tagId);
            }
        });
    }

    /**
     * Topics whose title or text holds the word, in the whole forum or (inCategory) in the category only:
     * ModuleEvents 624 (boolean specific, long catId, boolean succ, String start, BbsTopic info).
     */
    public void requestTopicList(final boolean specific, final long catId, String word, final String start, int count,
            boolean inCategory) {
        // catId is always sent, but only inCategory limits the search to that category, sent as
        // specific 1 or 0. The specific argument itself is only echoed in the event.
        HttpRequest request = HttpManager.getInstance().url("/topic/search").param("word", word)
                .param("cat_id", catId).param("specific", inCategory ? 1 : 0).param("start", start)
                .param("count", count).build();
        send(request, BbsTopic.class, new Reply<BbsTopic>() {
            @Override
            public void done(BbsTopic reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 624, specific, catId,
                        reply != null && reply.isSucc(), start, reply);
            }
        });
    }

    /** Whether the category is open: ModuleEvents 621 (int catId, SimpleBaseInfo info). */
    public void checkCategorySwitch(final int catId) {
        HttpRequest request = HttpManager.getInstance().url("/category/switch").param("cat_id", catId).build();
        send(request, SimpleBaseInfo.class, new Reply<SimpleBaseInfo>() {
            @Override
            public void done(SimpleBaseInfo reply) {
                // The raw reply is passed, or null when nothing came back, so listeners decide
                // from its success flag.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 621, catId, reply);
            }
        });
    }

    /** The forum's categories: ModuleEvents 600 (boolean succ, List of TopicCategory). */
    public void requestCategoryList() {
        HttpRequest request = HttpManager.getInstance().url("/category/list").build();
        send(request, CategoryList.class, new Reply<CategoryList>() {
            @Override
            public void done(CategoryList reply) {
                // A failure delivers an empty list rather than null.
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 600, succ,
                        succ ? reply.categories : new ArrayList<TopicCategory>());
            }
        });
    }

    /** Today's sign-in: ModuleEvents 9618 (long catId, UserSignIn info, null on a network failure). */
    public void requestSignIn(final long catId) {
        HttpRequest request = HttpManager.getInstance().url("/category/signin").post().param("cat_id", catId).build();
        send(request, UserSignIn.class, new Reply<UserSignIn>() {
            @Override
            public void done(UserSignIn reply) {
                // The sign-in, sign-in info, rule and make-up events pass the raw reply with no
                // success flag, so listeners must test it for null and success themselves.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9618, catId, reply);
            }
        });
    }

    /** The user's streak and missed days: ModuleEvents 9619 (UserSignInInfo info). */
    public void requestUserSignInInfo() {
        HttpRequest request = HttpManager.getInstance().url("/user/signin/info").build();
        send(request, UserSignInInfo.class, new Reply<UserSignInInfo>() {
            @Override
            public void done(UserSignInInfo reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9619, reply);
            }
        });
    }

    /** The sign-in rules: ModuleEvents 9620 (SignInRuleIntroduce info). */
    public void requestSignInRule() {
        HttpRequest request = HttpManager.getInstance().url("/user/signin/rule").build();
        send(request, SignInRuleIntroduce.class, new Reply<SignInRuleIntroduce>() {
            @Override
            public void done(SignInRuleIntroduce reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9620, reply);
            }
        });
    }

    /** Makes up the missed days for credits: ModuleEvents 9621 (UserSupplementSignIn info). */
    public void requestSupplementSignIn() {
        HttpRequest request = HttpManager.getInstance().url("/user/signin/supplement").post().build();
        send(request, UserSupplementSignIn.class, new Reply<UserSupplementSignIn>() {
            @Override
            public void done(UserSupplementSignIn reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9621, reply);
            }
        });
    }

    /** The user's own topic under audit: ModuleEvents 614 (boolean succ, TopicItemOnAudit info). */
    public void requestTopicOnAuditDetail(long postId) {
        HttpRequest request = HttpManager.getInstance().url("/topic/audit/detail").param("post_id", postId).build();
        send(request, TopicItemOnAudit.class, new Reply<TopicItemOnAudit>() {
            @Override
            public void done(TopicItemOnAudit reply) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 614, reply != null && reply.isSucc(), reply);
            }
        });
    }

    /**
     * Deletes the user's topic: ModuleEvents 618 (boolean succ, long postId, SimpleBaseInfo info); after a
     * delete, 1041 (long postId) first, so that the lists drop it.
     */
    public void requestDeleteTopic(final long postId) {
        HttpRequest request = HttpManager.getInstance().url("/topic/delete").post().param("post_id", postId).build();
        send(request, SimpleBaseInfo.class, new Reply<SimpleBaseInfo>() {
            @Override
            public void done(SimpleBaseInfo reply) {
                boolean succ = reply != null && reply.isSucc();
                // Posted before 618, and only after a successful delete, so the lists drop the
                // topic before the deleting screen hears the outcome.
                if (succ) {
                    EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1041, postId);
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 618, succ, postId, reply);
            }
        });
    }

    /**
     * Joins the values' string forms with commas; both a null list and an empty list give "".
     */
    private static String join(List<?> values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    /**
     * One-shot callback that each request passes to send; every implementation here turns the
     * parsed reply into a single event.
     */
    private interface Reply<T> {
        /** On a worker thread; reply is null when the server could not be reached. */
        void done(T reply);
    }

    /**
     * Runs the fetch off the caller's thread, then calls done with null when fetch returned no
     * body, or else with the body parsed as type.
     */
    private static <T> void send(final HttpRequest request, final Class<T> type, final Reply<T> reply) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                reply.done(body == null ? null : JsonHelper.fromJson(body, type));
            }
        });
    }

    /**
     * Envelopes that unwrap the nested category, the category list and the new post id from their
     * replies.
     */
    private static class CategoryDetail extends SimpleBaseInfo {
        TopicCategory category;
    }

    private static class CategoryList extends SimpleBaseInfo {
        List<TopicCategory> categories;
    }

    /**
     * sendTopic copies postID into TopicCallbackItem, while code, msg and keepEditor come from the
     * inherited fields.
     */
    private static class TopicReply extends SimpleBaseInfo {
        long postID;
    }
}
