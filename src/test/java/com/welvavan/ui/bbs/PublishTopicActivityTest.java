package com.welvavan.ui.bbs;

import android.app.Activity;
import android.widget.GridView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.widget.photowall.PhotoWall2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.ServerState;

import static com.welvavan.ui.bbs.PublishTestSupport.click;
import static com.welvavan.ui.bbs.PublishTestSupport.pick;
import static com.welvavan.ui.bbs.PublishTestSupport.pictures;
import static com.welvavan.ui.bbs.PublishTestSupport.publisherIntent;
import static com.welvavan.ui.bbs.PublishTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The topic publisher as the forum's publish button opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTopicActivityTest extends AppTest {
    private ServerState.User user;

    @Before
    public void logIn() {
        user = server.getState().findUserById(10001);
        PublishTestSupport.login(user);
    }

    private PublishTopicActivity openPublisher(int video, int rich, int app) {
        PublishTopicActivity publisher = open(PublishTopicActivity.class, publisherIntent(video, rich, app));
        await("the category and the captcha", () -> publisher.getLoadingState() == 2
                && publisher.findViewById(R.id.title_right_button).isEnabled());
        return publisher;
    }

    private ServerState.Topic awaitTopic(String title) {
        ServerState.Topic[] found = new ServerState.Topic[1];
        await("the topic " + title + " on the server", () -> {
            synchronized (server.getState()) {
                for (ServerState.Topic topic : server.getState().topics) {
                    if (title.equals(topic.title)) {
                        found[0] = topic;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void topicWithTwoPicturesAndATagIsPublishedInTheBackground() throws Exception {
        PublishTestSupport.Events events = new PublishTestSupport.Events();
        PublishTopicActivity publisher = openPublisher(1, 1, 1);
        type(publisher, R.id.title_Text, "短标题");
        type(publisher, R.id.content_text, "周末去爬山拍的风景照");
        click(publisher, R.id.title_right_button);
        assertEquals("标题不能少于5个字符", ShadowToast.getTextOfLatestToast());

        type(publisher, R.id.title_Text, "周末爬山的风景照片");
        click(publisher, R.id.img_photo);
        pick(publisher, PhotoWall2.REQUEST_PICK, pictures(2, 64, 48));
        assertEquals(2, ((PhotoWall2) publisher.findViewById(R.id.photowall2)).getItemCount());
        click(publisher, R.id.btn_select);
        GridView tags = (GridView) publisher.findViewById(R.id.grid_tag);
        tags.getAdapter().getView(1, null, tags).performClick();
        click(publisher, R.id.title_right_button);

        assertTrue(publisher.isFinishing());
        ServerState.Topic topic = awaitTopic("周末爬山的风景照片");
        assertEquals(84, topic.categoryId);
        assertEquals(2, topic.tagId);
        assertEquals(2, topic.images.size());
        for (String image : topic.images) {
            assertTrue(image, server.getState().files.containsKey(image.substring("files/".length())));
        }
        await("the publish's events", () -> events.seen.contains("9714"));
        assertEquals("606", events.seen.get(0));
        assertTrue(events.seen.toString(), events.seen.contains("9713 5/5"));
        assertEquals(2, events.publishedTag);
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
        assertFalse(PreferenceHelper.getInstance().contains("PublishTopic"));
    }

    @Test
    public void refusedUploadKeepsTheDraftAndSetsTheFailTip() throws Exception {
        server.getState().publish.maxUploadBytes = 10;
        PublishTestSupport.Events events = new PublishTestSupport.Events();
        PublishTopicActivity publisher = openPublisher(0, 0, 0);
        type(publisher, R.id.title_Text, "上传会被拒绝的话题");
        type(publisher, R.id.content_text, "图片太大，服务器不收");
        click(publisher, R.id.img_photo);
        pick(publisher, PhotoWall2.REQUEST_PICK, pictures(1, 64, 48));
        click(publisher, R.id.btn_select);
        GridView tags = (GridView) publisher.findViewById(R.id.grid_tag);
        tags.getAdapter().getView(0, null, tags).performClick();
        click(publisher, R.id.title_right_button);

        await("the refusal", () -> events.seen.contains("607"));
        assertEquals("文件太大，上传失败", PublishTestSupport.handlerToast());
        assertTrue(PreferenceHelper.getInstance().getBoolean("show_publish_topic_fail_tip", false));
        assertTrue(PreferenceHelper.getInstance().getString("PublishTopic", "").contains("上传会被拒绝的话题"));
        assertFalse(events.seen.contains("9714"));
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
    }
}
