/*
 * Tests the topic editor against the server state. Each test picks or seeds a topic; openEditor
 * fetches it through TopicRequestManager, waits for message 602, then opens ModifyTopicActivity
 * with that TopicItem and its user and waits until the save button is enabled. The test edits
 * fields, saves, and awaitSaved checks that the editor finished with the toast and RESULT_OK
 * before the server's copy is read. The @Before login sets author, which addTopic uses as the
 * owner of every seeded topic.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.ServerState;

import static com.welvavan.ui.bbs.PublishTestSupport.chooseTag;
import static com.welvavan.ui.bbs.PublishTestSupport.click;
import static com.welvavan.ui.bbs.PublishTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Editing a topic, as its detail page opens the editor with the topic and its author. */
public class ModifyTopicActivityTest extends AppTest {
    /**
     * Set by logIn before each test; addTopic reads its id, so it must run after login.
     */
    private ServerState.User author;

    @Before
    public void logIn() {
        author = server.getState().findUserById(10001);
        PublishTestSupport.login(author);
    }

    /** The topic as the app has it from the server, in the editor's intent. */
    private ModifyTopicActivity openEditor(long postId) {
        // A one-element array lets the anonymous handler store the topic it receives.
        TopicItem[] topic = new TopicItem[1];
        CallbackHandler listener = new CallbackHandler() {
            // The annotation binds this method to message 602; its parameters must match what that
            // message sends.
            @EventNotifyCenter.MessageHandler(message = 602)
            public void onTopic(boolean succ, long id, TopicItem item) {
                topic[0] = item;
            }
        };
        EventNotifyCenter.add(ModuleEvents.class, listener);
        TopicRequestManager.getInstance().requestTopicDetail(postId);
        await("the topic", () -> topic[0] != null);
        // The listener is removed once the topic has arrived, so later requests do not write into
        // this array.
        EventNotifyCenter.remove(listener);
        ModifyTopicActivity editor = open(ModifyTopicActivity.class, new Intent().putExtra("topic", topic[0])
                .putExtra("PUBLISH_POST_AUTHOR", topic[0].getUserInfo()));
        // The save button is enabled only after the captcha check, so edits wait for it.
        await("the captcha check", () -> editor.findViewById(R.id.title_right_button).isEnabled());
        return editor;
    }

    private ServerState.Topic addTopic(long id, int rich, String detail, String video) {
        ServerState.Topic topic = new ServerState.Topic();
        topic.id = id;
        topic.categoryId = 84;
        topic.title = "要修改的话题" + id;
        topic.detail = detail;
        topic.rich = rich;
        topic.video = video;
        // A cover is set only when the topic has a video.
        topic.videoCover = video == null ? null : "topic-501-1.png";
        topic.userId = author.id;
        topic.tagId = 2;
        // The add holds the state object's monitor, so it does not interleave with other code that
        // locks the same object while reading topics.
        synchronized (server.getState()) {
            server.getState().topics.add(topic);
        }
        return topic;
    }

    private static void awaitSaved(Activity editor) {
        await("the saved topic", editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void normalTopicGetsTheNewTitleTextAndTag() {
        ModifyTopicActivity editor = openEditor(503);
        assertEquals("求一个好用的截图工具", ((EditText) editor.findViewById(R.id.title_Text)).getText().toString());
        type(editor, R.id.title_Text, "求一个好用的截图和录屏工具");
        type(editor, R.id.content_text, "截图后想直接裁剪分享，最好还能录屏。");
        click(editor, R.id.title_right_button);
        // Saving with no tag chosen is refused with this toast; choosing position 0 in the tag
        // grid then stores tag 5 on the server, in place of the seeded tag 2.
        assertEquals("请在底部选择帖子标签", ShadowToast.getTextOfLatestToast());
        chooseTag(editor, R.id.btn_select, 0);
        click(editor, R.id.title_right_button);

        awaitSaved(editor);
        ServerState.Topic topic = server.getState().findTopic(503);
        assertEquals("求一个好用的截图和录屏工具", topic.title);
        assertEquals("截图后想直接裁剪分享，最好还能录屏。", topic.detail);
        assertEquals(5, topic.tagId);
    }

    @Test
    public void aPictureAddedFromThePickerGoesAfterThoseOnTheServer() throws Exception {
        // The seeded topic already has one picture on the server.
        addTopic(604, 0, "有一张图的话题", null).images.add("topic-501-1.png");
        ModifyTopicActivity editor = openEditor(604);
        click(editor, R.id.img_photo);
        PhotoWall2 wall = find(editor.getWindow().getDecorView(), PhotoWall2.class);
        // The last child of the photo wall is tapped to open the picker; with one picture already
        // present the picker is allowed 8 more.
        wall.getChildAt(wall.getChildCount() - 1).performClick();
        assertEquals(8, shadowOf(editor).peekNextStartedActivityForResult().intent
                .getIntExtra(PictureChooserActivity.EXTRA_MAX_COUNT, 0));
        // The picker answers with one 40x30 picture.
        PublishTestSupport.pick(editor, PhotoWall2.REQUEST_PICK, PublishTestSupport.pictures(1, 40, 30));
        click(editor, R.id.title_right_button);

        awaitSaved(editor);
        java.util.List<String> images = server.getState().findTopic(604).images;
        assertEquals(2, images.size());
        // The server's picture comes back with a files/ prefix and stays first; the new picture is
        // second.
        assertEquals("files/topic-501-1.png", images.get(0));
    }

    @Test
    public void richTopicKeepsItsPictureAndTakesTheChangedText() {
        // The rich body is text, then an image given as name,8,6, then text.
        addTopic(601, 1, "<text>第一段</text><image>topic-501-1.png,8,6</image><text>第二段</text>", null);
        ModifyTopicActivity editor = openEditor(601);
        RichTextEditor rich = (RichTextEditor) editor.findViewById(R.id.hybrid_edit);
        assertEquals(5, rich.getItemCount());
        rich.getTitleEdit().setText("改过标题的图文话题");
        // The last child of the editor's first child is the second paragraph's EditText, which
        // gets focus before its text changes.
        android.view.ViewGroup blocks = (android.view.ViewGroup) rich.getChildAt(0);
        EditText last = (EditText) blocks.getChildAt(blocks.getChildCount() - 1);
        last.requestFocus();
        last.setText("第二段，补充了几句");
        click(editor, R.id.title_right_button);

        awaitSaved(editor);
        ServerState.Topic topic = server.getState().findTopic(601);
        assertEquals("改过标题的图文话题", topic.title);
        // Only the image name gains the files/ prefix and the last paragraph changes; the first
        // paragraph is kept as it was.
        assertEquals("<text>第一段</text><image>files/topic-501-1.png,8,6</image><text>第二段，补充了几句</text>",
                topic.detail);
    }

    @Test
    public void videoTopicRefusesVideoChanges() {
        addTopic(602, 0, "一段视频", "topic-504.mp4");
        ModifyTopicActivity editor = openEditor(602);
        // For a video topic the photo button is hidden and the video button only shows a refusal
        // toast; the server's video stays as it was.
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.img_photo).getVisibility());
        click(editor, R.id.img_video);
        assertEquals("视频内容不支持修改", ShadowToast.getTextOfLatestToast());
        assertEquals("topic-504.mp4", server.getState().findTopic(602).video);
    }

    @Test
    public void appShareEditKeepsItsPicturesAndTakesTheNewVersion() {
        ServerState.Topic app = addTopic(603, 0, "一款离线地图应用", null);
        app.appPost = 1;
        app.appVersion = "2.0";
        app.appSize = "30M";
        app.appSystem = "Android 6.0";
        app.appUrl = "http://example.com/map.apk";
        app.appLogo = "topic-501-1.png";
        app.appLanguage = "中文";
        app.appIntroduce = app.detail;
        app.images.add("topic-501-1.png");
        app.images.add("topic-501-2.png");
        app.images.add("topic-504-cover.png");
        app.images.add("captcha.png");
        ModifyTopicActivity editor = openEditor(603);
        // The server's size "30M" shows as "30" in the editor, and after the save the server holds
        // "30".
        assertEquals("30", ((EditText) editor.findViewById(R.id.edt_app_size)).getText().toString());
        type(editor, R.id.edt_app_version, "2.1");
        click(editor, R.id.title_right_button);

        awaitSaved(editor);
        assertEquals("2.1", app.appVersion);
        assertEquals("30", app.appSize);
        assertEquals("files/topic-501-1.png", app.appLogo);
        // All four seeded pictures remain after the save; the logo comes back with the files/
        // prefix.
        assertEquals(4, app.images.size());
    }

    @Test
    public void topicOfACategoryNoLongerListedCanBeEdited() {
        // Category 999 is not among the categories the editor lists, yet the save still goes
        // through.
        addTopic(605, 0, "旧版块里的话题", null).categoryId = 999;
        ModifyTopicActivity editor = openEditor(605);
        type(editor, R.id.title_Text, "旧版块里改过的话题");
        click(editor, R.id.title_right_button);

        awaitSaved(editor);
        assertEquals("旧版块里改过的话题", server.getState().findTopic(605).title);
    }

    @Test
    public void topicLongerThanTheLimitOpensWithItsFirst2000Characters() {
        // 2100 copies of one character; the editor opens with only the first 2000 of them.
        String detail = new String(new char[2100]).replace("\0", "长");
        addTopic(606, 0, detail, null);
        ModifyTopicActivity editor = openEditor(606);
        assertEquals(detail.substring(0, 2000), ((EditText) editor.findViewById(R.id.content_text)).getText().toString());
    }
}
