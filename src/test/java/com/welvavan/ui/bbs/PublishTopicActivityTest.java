package com.welvavan.ui.bbs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.welvavan.AppHelper;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.TagInfo;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.dialog.standard.TitledDialog;
import com.welvavan.widget.richtext.RichTextEditor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import backend.ServerState;

import static com.welvavan.ui.bbs.PublishTestSupport.chooseMode;
import static com.welvavan.ui.bbs.PublishTestSupport.chooseTag;
import static com.welvavan.ui.bbs.PublishTestSupport.click;
import static com.welvavan.ui.bbs.PublishTestSupport.pick;
import static com.welvavan.ui.bbs.PublishTestSupport.pictures;
import static com.welvavan.ui.bbs.PublishTestSupport.publisherIntent;
import static com.welvavan.ui.bbs.PublishTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(116.39);
        here.setLatitude(39.91);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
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
        chooseTag(publisher, R.id.btn_select, 1);
        click(publisher, R.id.title_right_button);

        assertTrue(publisher.isFinishing());
        ServerState.Topic topic = awaitTopic("周末爬山的风景照片");
        assertEquals(84, topic.categoryId);
        assertEquals(2, topic.tagId);
        assertEquals(116.39, topic.longitude, 1e-6);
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
        chooseTag(publisher, R.id.btn_select, 0);
        click(publisher, R.id.title_right_button);

        await("the refusal", () -> events.seen.contains("607"));
        assertEquals("文件太大，上传失败", PublishTestSupport.handlerToast());
        assertTrue(PreferenceHelper.getInstance().getBoolean("show_publish_topic_fail_tip", false));
        assertTrue(PreferenceHelper.getInstance().getString("PublishTopic", "").contains("上传会被拒绝的话题"));
        assertFalse(events.seen.contains("9714"));
        assertFalse(PublishTopicHandler.getInstance().isSubmitting());
    }

    @Test
    public void richTopicIsSentAsTaggedTextAndPictures() throws Exception {
        PublishTopicActivity publisher = openPublisher(0, 1, 0);
        chooseMode(publisher, "图文混编");
        RichTextEditor editor = (RichTextEditor) publisher.findViewById(R.id.hybrid_edit);
        editor.getTitleEdit().setText("图文混排的游记一篇");
        EditText first = editor.getContentEdit();
        first.setText("第一天到了山脚");
        first.requestFocus();
        first.setSelection(first.length());
        click(publisher, R.id.img_photo);
        pick(publisher, 534, pictures(1, 60, 30));
        editor.getCurrentEdit().setText("第二天登顶");
        chooseTag(publisher, R.id.btn_select, 0);
        click(publisher, R.id.title_right_button);

        ServerState.Topic topic = awaitTopic("图文混排的游记一篇");
        assertEquals(1, topic.rich);
        assertEquals(1, topic.images.size());
        assertEquals("<text>第一天到了山脚</text><image>" + topic.images.get(0) + ",60,30</image><text>第二天登顶</text>",
                topic.detail);
    }

    @Test
    public void appShareIsPublishedWithItsLogoScreenshotsAndDetails() throws Exception {
        PublishTopicActivity publisher = openPublisher(0, 0, 1);
        chooseMode(publisher, "发布资源");
        type(publisher, R.id.edt_app_title, "星空相机");
        type(publisher, R.id.edt_app_version, "1.2.3");
        type(publisher, R.id.edt_app_size, "12M");
        type(publisher, R.id.edt_app_system, "Android 5.0");
        type(publisher, R.id.edt_app_link, "http://example.com/starcam.apk");
        type(publisher, R.id.edt_app_introduce, "拍星空的相机，长曝光降噪。");
        click(publisher, R.id.img_app_logo);
        pick(publisher, 536, pictures(1, 128, 128));
        addScreenshots(publisher, 3);
        click(publisher, R.id.btn_app_language);
        click(publisher, R.id.rb_language_chines);
        chooseTag(publisher, R.id.btn_app_select, 1);
        click(publisher, R.id.title_right_button);
        assertEquals("截图支持4-8张", ShadowToast.getTextOfLatestToast());
        assertFalse(publisher.isFinishing());

        addScreenshots(publisher, 4);
        click(publisher, R.id.title_right_button);
        ServerState.Topic topic = awaitTopic("星空相机");
        assertEquals(1, topic.appPost);
        assertEquals("1.2.3", topic.appVersion);
        assertEquals("http://example.com/starcam.apk", topic.appUrl);
        assertEquals("中文", topic.appLanguage);
        assertEquals(0, topic.appOrientation);
        assertEquals(4, topic.images.size());
        assertTrue(server.getState().files.containsKey(topic.appLogo.substring("files/".length())));
        assertEquals("拍星空的相机，长曝光降噪。", topic.detail);
    }

    /** Taps the screenshot list's add cell and picks this many 800x450 screenshots. */
    private static void addScreenshots(Activity publisher, int count) throws Exception {
        ViewGroup row = (ViewGroup) ((ViewGroup) publisher.findViewById(R.id.hlv_screenshot)).getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).findViewById(R.id.pv_screenshot).performClick();
        pick(publisher, 537, pictures(count, 800, 450));
    }

    @Test
    public void leavingKeepsADraftForTheSameUserOnly() throws Exception {
        ActivityController<PublishTopicActivity> first = Robolectric.buildActivity(PublishTopicActivity.class,
                publisherIntent(0, 0, 0)).setup();
        PublishTopicActivity publisher = first.get();
        type(publisher, R.id.title_Text, "还没写完的草稿标题");
        type(publisher, R.id.content_text, "草稿的正文，下次接着写");
        click(publisher, R.id.img_photo);
        pick(publisher, PhotoWall2.REQUEST_PICK, pictures(1, 40, 40));
        chooseTag(publisher, R.id.btn_select, 1);
        first.pause().stop().destroy();

        PublishTopicActivity again = openPublisher(0, 0, 0);
        assertEquals("还没写完的草稿标题", text(again, R.id.title_Text));
        assertEquals("草稿的正文，下次接着写", text(again, R.id.content_text));
        assertEquals(1, ((PhotoWall2) again.findViewById(R.id.photowall2)).getItemCount());
        assertEquals("分享", text(again, R.id.btn_select));

        PublishTestSupport.login(server.getState().findUserById(10003));
        PublishTopicActivity other = openPublisher(0, 0, 0);
        assertEquals("", text(other, R.id.title_Text));
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void facePanelInsertsFacesAtTheCursorAndDeletesThemUpToFifteen() {
        PublishTopicActivity publisher = openPublisher(0, 0, 0);
        EditText content = (EditText) publisher.findViewById(R.id.content_text);
        content.setText("你好");
        content.setSelection(1);
        click(publisher, R.id.img_emotion);
        run(200);
        assertEquals(android.view.View.VISIBLE, publisher.findViewById(R.id.facepanel).getVisibility());
        GridView faces = PublishTestSupport.find(publisher.findViewById(R.id.facepanel), GridView.class);
        tapFace(faces, 0);
        assertEquals("你[微笑]好", content.getText().toString());
        assertEquals(1, content.getText().getSpans(0, content.length(), android.text.style.ImageSpan.class).length);

        tapFace(faces, 20);
        assertEquals("你好", content.getText().toString());

        content.setText(new String(new char[15]).replace("\0", "[微笑]"));
        content.setSelection(content.length());
        tapFace(faces, 1);
        assertEquals("一次最多发送15个表情噢～", ShadowToast.getTextOfLatestToast());
        assertFalse(content.getText().toString().contains("[撇嘴]"));
    }

    @Test
    public void pastingPastTheLimitKeepsTheFirst2000Characters() {
        PublishTopicActivity publisher = openPublisher(0, 0, 0);
        EditText content = (EditText) publisher.findViewById(R.id.content_text);
        String typed = new String(new char[1990]).replace("\0", "山");
        content.setText(typed);
        content.setSelection(content.length());
        ((ClipboardManager) publisher.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "0123456789abcdefghijklmnopqrstuvwxyz"));
        content.onTextContextMenuItem(android.R.id.paste);
        assertEquals(typed + "0123456789", content.getText().toString());
        assertEquals(2000, content.getSelectionStart());
    }

    @Test
    public void richEditorKeepsPicturesBelowTheTitleAndWithinTheSizeLimit() throws Exception {
        PublishTopicActivity publisher = openPublisher(0, 1, 0);
        chooseMode(publisher, "图文混编");
        RichTextEditor editor = (RichTextEditor) publisher.findViewById(R.id.hybrid_edit);
        ViewGroup blocks = (ViewGroup) editor.getChildAt(0);
        editor.getContentEdit().requestFocus();
        click(publisher, R.id.img_photo);
        pick(publisher, 534, pictures(1, 60, 30));
        blocks.getChildAt(3).findViewById(R.id.image_close).performClick();
        assertEquals(3, blocks.getChildCount());

        File tall = new File(publisher.getFilesDir(), "tall.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4100, 4200,
                java.awt.image.BufferedImage.TYPE_BYTE_BINARY), "png", tall);
        PictureUnit unit = new PictureUnit();
        unit.id = 7;
        unit.localPath = tall.getAbsolutePath();
        click(publisher, R.id.img_photo);
        pick(publisher, 534, java.util.Collections.singletonList(unit));
        assertEquals(editor.getTitleEdit(), blocks.getChildAt(0));
        assertTrue(blocks.getChildAt(3) instanceof android.widget.RelativeLayout);
        assertEquals(3998, editor.getPhotos().get(0).width);
        assertEquals(4096, editor.getPhotos().get(0).height);
    }

    private static void tapFace(GridView faces, int position) {
        faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
    }

    @Test
    public void categoryTagsCaptchaAndMentionsAsALowLevelUserSeesThem() throws Exception {
        ServerState.User lanlan = server.getState().findUserById(10002);
        PublishTestSupport.login(lanlan);
        PublishTestSupport.Events events = new PublishTestSupport.Events();
        PublishTopicActivity publisher = openPublisher(0, 0, 0);
        click(publisher, R.id.btn_select);
        assertEquals(3, ((GridView) publisher.findViewById(R.id.grid_tag)).getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, publisher.findViewById(R.id.rly_patcha).getVisibility());
        PaintView captcha = (PaintView) publisher.findViewById(R.id.iv_patch);
        await("the captcha picture", () -> captcha.getDrawable() != null && captcha.getDrawable().getIntrinsicWidth() == 48);
        server.getState().captchas.clear();
        captcha.performClick();
        await("a new captcha", () -> server.getState().captchas.containsKey(10002L));

        click(publisher, R.id.img_remind);
        Intent pickerIntent = shadowOf(publisher).getNextStartedActivityForResult().intent;
        RemindSelectActivity picker = open(RemindSelectActivity.class, pickerIntent);
        ListView users = (ListView) picker.findViewById(R.id.page_list);
        await("the users", () -> users.getCount() == 2);
        assertEquals("小明", users.getItemAtPosition(0));
        users.performItemClick(users.getChildAt(0), 0, 0);
        click(picker, R.id.title_right_button);
        shadowOf(publisher).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(android.view.View.VISIBLE, publisher.findViewById(R.id.ly_remind).getVisibility());
        ViewGroup avatars = (ViewGroup) ((ViewGroup) publisher.findViewById(R.id.list_reminds)).getChildAt(0);
        assertEquals(1, avatars.getChildCount());
        avatars.getChildAt(0).performClick();
        assertEquals(android.view.View.GONE, publisher.findViewById(R.id.ly_remind).getVisibility());

        server.getState().captchas.put(10002L, "1234");
        type(publisher, R.id.title_Text, "验证码输错的话题");
        type(publisher, R.id.content_text, "这次验证码故意输错");
        type(publisher, R.id.tv_patch, "4321");
        chooseTag(publisher, R.id.btn_select, 0);
        click(publisher, R.id.title_right_button);
        await("the refusal", () -> events.seen.contains("607"));
        assertEquals("验证码错误，请重新输入", PublishTestSupport.handlerToast());
    }

    @Test
    public void forumRulesAreConfirmedBeforeTheFirstPostAndRemembered() {
        BbsRegulationInfo[] rules = new BbsRegulationInfo[1];
        CallbackHandler listener = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 1042)
            public void onRules(boolean succ, BbsRegulationInfo info) {
                rules[0] = info;
            }
        };
        EventNotifyCenter.add(ModuleEvents.class, listener);
        TopicRequestManager.getInstance().requestBbsRegulation();
        await("the forum's rules", () -> rules[0] != null);
        EventNotifyCenter.remove(listener);
        assertTrue(rules[0].isShowBbsRegulationTip());
        assertFalse(AppSettings.getInstance().isBbsRegulationRead());

        // the category's post button, as the forum's list does it
        Activity forum = Robolectric.buildActivity(Activity.class).setup().get();
        TitledDialog dialog = new TitledDialog(forum);
        dialog.setCancelable(false);
        dialog.setTitle(forum.getString(R.string.bbs_regulation));
        dialog.setMessage(rules[0].announceText);
        dialog.setConfirmText(forum.getString(R.string.user_confirm));
        dialog.setConfirmListener(() -> {
            AppSettings.getInstance().setBbsRegulationRead(true);
            dialog.dismiss();
            AppHelper.openPublishTopic(forum, 84, new ArrayList<TagInfo>(), 1, 1, 1);
        });
        dialog.showDialog();
        assertEquals(server.getState().publish.regulation,
                ((android.widget.TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(AppSettings.getInstance().isBbsRegulationRead());
        Intent next = shadowOf(forum).getNextStartedActivity();
        assertEquals(PublishTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(84L, next.getLongExtra(PublishTopicActivity.EXTRA_CAT_ID, 0));
    }

    @Test
    public void recordedVideoIsUploadedToTheCloudWithAProgressNotification() throws Exception {
        TopicRequestManager.getInstance().requestCreatePowerInfo(RuntimeEnvironment.getApplication(), 84,
                "TopicListFragment", true, null);
        await("the create power", () -> AppSettings.getInstance().getCreatePowerInfo(user.id) != null);
        PublishTopicActivity publisher = openPublisher(1, 0, 0);
        type(publisher, R.id.title_Text, "山顶日出的延时视频");
        type(publisher, R.id.content_text, "凌晨四点上山拍的");
        click(publisher, R.id.img_video);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the video plugin", () -> shadowOf(publisher).peekNextStartedActivityForResult() != null);
        assertEquals(520, shadowOf(publisher).peekNextStartedActivityForResult().requestCode);
        assertTrue(new File(publisher.getFilesDir(), "video-lib/libvideo.so").exists());
        // the plugin's built-in address asks for it over https (bbs.cdn still leads to the server)
        assertEquals("https://cdn.example/game/2016/06/21/video-lib.zip", new String(java.nio.file.Files.readAllBytes(
                new File(publisher.getFilesDir(), "video-lib/.source").toPath()), "UTF-8"));

        File clip = PublishTestSupport.video("sunrise.mp4", 300 * 1024);
        Bitmap cover = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.YELLOW);
        VideoImageCache.cacheBitmap(clip.getAbsolutePath(), cover);
        Intent recorded = new Intent().putExtra("path", clip.getAbsolutePath()).putExtra("length", 8000L)
                .putExtra("width", 640).putExtra("height", 360).putExtra("size", clip.length());
        shadowOf(publisher).receiveResult(shadowOf(publisher).getNextStartedActivityForResult().intent, 521, recorded);
        chooseTag(publisher, R.id.btn_select, 1);
        click(publisher, R.id.title_right_button);

        NotificationManager notifications = (NotificationManager) publisher.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the upload notification", () -> shadowOf(notifications).size() == 1);
        assertEquals("视频上传", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        ServerState.Topic topic = awaitTopic("山顶日出的延时视频");
        await("the publish's end", () -> !PublishTopicHandler.getInstance().isSubmitting());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(8000, topic.videoLength);
        assertEquals(clip.length(), Base64.getDecoder().decode(server.getState().files.get(topic.video)).length);
        assertTrue(server.getState().files.containsKey(topic.videoCover));
    }
}
