/*
 * Drives PublishTopicHandler and TopicRequestManager against the test server with user 10001
 * logged in, and records the ModuleEvents they send. Each publish test builds a draft with
 * draft(), calls publish and polls seen() for the event that ends the publish: a refusal, a finish
 * or a published topic. When a publish fails, the tests expect the draft back in the PublishTopic
 * preference and isSubmitting false. The last test checks how create-power answers are kept per
 * user and per category.
 */
package com.welvavan.module.topic;

import com.welvavan.AppTest;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.VideoImageCache;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the background publish and the publisher's requests rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTopicHandlerTest extends AppTest {
    /**
     * Holds one entry per event heard, with the message number first. seen() searches these
     * entries and the tests read their later elements.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final CallbackHandler listener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1800)
        public void onRefused(UserStatus status) {
            events.add(new Object[]{1800, status});
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void onFinish(com.welvavan.data.topic.TopicItem item, long catId) {
            events.add(new Object[]{607});
        }

        @EventNotifyCenter.MessageHandler(message = 9714)
        public void onPublished(com.welvavan.data.topic.TopicItem item, long catId, long tagId) {
            events.add(new Object[]{9714, item.getPostID()});
        }
    };
    /**
     * The server's record of user 10001, set in logIn. The tests change its state, and draft()
     * copies its id.
     */
    private ServerState.User user;

    /**
     * Before each test, saves the user as logged in with the server's token, then registers the
     * listener so that no event of the publish is missed.
     */
    @Before
    public void logIn() {
        user = server.getState().findUserById(10001);
        LoginUserInfo info = new LoginUserInfo();
        info.userID = user.id;
        info.nick = user.nick;
        info.token = user.token;
        UserManager.getInstance().saveUser(info);
        EventNotifyCenter.add(ModuleEvents.class, listener);
    }

    /**
     * Builds a normal-edit draft in category 84 with tag 1. Tests find a kept draft by searching
     * the PublishTopic preference for its title.
     */
    private TopicDraft draft(String title) {
        TopicDraft draft = new TopicDraft();
        draft.setTitle(title);
        draft.setContent(title + "的正文");
        draft.setCatId(84);
        draft.setTagId(1);
        draft.setUserId(user.id);
        draft.setEditType(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
        return draft;
    }

    /**
     * Returns the first entry for that message number, or null while it has not arrived. The await
     * conditions poll this.
     */
    private Object[] seen(int event) {
        for (Object[] args : events) {
            if ((int) args[0] == event) {
                return args;
            }
        }
        return null;
    }

    @Test
    public void mutedUserIsRefusedAndTheDraftKept() {
        // With state 1, the server refuses the publish. The test expects stateMsg back unchanged
        // inside the UserStatus sent with event 1800.
        user.state = 1;
        user.stateMsg = "你因违规被禁言三天";
        // Takes the topic count before the publish, so the last assertion proves that no topic was
        // created.
        int topics = server.getState().topics.size();
        PublishTopicHandler.getInstance().publish(draft("禁言中发的话题"), null);

        // Waits for both the refusal and the finish, so the assertions run only after the publish
        // has ended.
        await("the refusal", () -> seen(1800) != null && seen(607) != null);
        assertEquals("你因违规被禁言三天", ((UserStatus) seen(1800)[1]).msg);
        assertTrue(PreferenceHelper.getInstance().getString("PublishTopic", "").contains("禁言中发的话题"));
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
        assertEquals(topics, server.getState().topics.size());
    }

    @Test
    public void videoGoesToTheServerWhenNoCloudTokenIsGiven() throws Exception {
        // With cloudUpload at 0, no cloud token is given. The video must then go to the server's
        // own upload, whose stored name starts with up- and ends with .mp4.
        server.getState().publish.cloudUpload = 0;
        File clip = new File(AppFramework.getInstance().getAppContext().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7, 7});
        }
        // Caches a 16 by 9 cover under the clip's path. The next test leaves this out, and its
        // publish then ends without a topic.
        VideoImageCache.cacheBitmap(clip.getAbsolutePath(), Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        VideoUnit video = new VideoUnit();
        video.localPath = clip.getAbsolutePath();
        video.length = 2000;
        video.size = clip.length();
        List<VideoUnit> videos = new ArrayList<>();
        videos.add(video);
        TopicDraft draft = draft("没有云存储时的视频话题");
        draft.setVideos(videos);
        PublishTopicHandler.getInstance().publish(draft, null);

        await("the published topic", () -> seen(9714) != null);
        ServerState.Topic topic = server.getState().topics.get(server.getState().topics.size() - 1);
        assertTrue(topic.video, topic.video.startsWith("up-") && topic.video.endsWith(".mp4"));
        // The id sent with event 9714 must be the id of the topic the server stored last.
        assertEquals(topic.id, seen(9714)[1]);
    }

    @Test
    public void videoWithoutItsCoverEndsThePublishAndKeepsTheDraft() throws Exception {
        File clip = new File(AppFramework.getInstance().getAppContext().getFilesDir(), "uncovered.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7, 7});
        }
        // No cover is cached for this path. That is what ends this publish with event 607 and
        // keeps the draft.
        VideoUnit video = new VideoUnit();
        video.localPath = clip.getAbsolutePath();
        List<VideoUnit> videos = new ArrayList<>();
        videos.add(video);
        TopicDraft draft = draft("封面丢了的视频话题");
        draft.setVideos(videos);
        PublishTopicHandler.getInstance().publish(draft, null);

        await("the end of the publish", () -> seen(607) != null);
        assertTrue(PreferenceHelper.getInstance().getString("PublishTopic", "").contains("封面丢了的视频话题"));
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
    }

    @Test
    public void appShareWhoseLogoIsGoneEndsThePublishWithATip() {
        TopicDraft draft = draft("图标被删掉的应用");
        // Builds an app-edit draft whose logo path names a file that was never written, with an
        // empty photo list.
        draft.setEditType(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value());
        com.welvavan.module.picture.PictureUnit logo = new com.welvavan.module.picture.PictureUnit();
        logo.localPath = new File(AppFramework.getInstance().getAppContext().getFilesDir(), "gone.png").getPath();
        draft.setLogo(logo);
        draft.setPhotos(new ArrayList<>());
        PublishTopicHandler.getInstance().publish(draft, null);

        await("the end of the publish", () -> seen(607) != null);
        // Waits so that the tip raised after the finish event is on screen before its text view is
        // read.
        run(100);
        assertEquals("logo图不存在，请重新上传", ((android.widget.TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(com.welvavan.bbs.R.id.toast_msg)).getText().toString());
        assertTrue(PreferenceHelper.getInstance().getString("PublishTopic", "").contains("图标被删掉的应用"));
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
    }

    @Test
    public void createPowerIsKeptPerCategoryWithItsHour() {
        // Asks for category 84 and then category 12 for the same user. Two entries in topicHours
        // show both answers were stored, yet only 84 appears in topicCats.
        TopicRequestManager.getInstance().requestCreatePowerInfo(RuntimeEnvironment.getApplication(), 84, "t", true, null);
        await("the first answer", () -> AppSettings.getInstance().getCreatePowerInfo(user.id) != null);
        TopicRequestManager.getInstance().requestCreatePowerInfo(RuntimeEnvironment.getApplication(), 12, "t", true, null);
        await("the second answer", () -> AppSettings.getInstance().getCreatePowerInfo(user.id).topicHours.size() == 2);

        CreatePowerInfo kept = AppSettings.getInstance().getCreatePowerInfo(user.id);
        assertTrue(kept.topicCats.containsKey(84L));
        assertFalse(kept.topicCats.containsKey(12L));
        assertEquals("本版块只允许版主发新话题", kept.topicTipMsg);
        // Each category's entry records the hour of its answer, read here through
        // DateUtil.getNowHour().
        assertEquals(com.welvavan.utils.DateUtil.getNowHour(), kept.topicHours.get(84L));
        // Create-power info is kept per user id, so user 10003 has none.
        assertNull(AppSettings.getInstance().getCreatePowerInfo(10003));
    }
}
