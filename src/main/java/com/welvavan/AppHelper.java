/*
 * Static helpers the screens call: channel checks that decide tool, game-centre and full builds,
 * toasts and image loading, and one method per screen that builds its Intent with the extras that
 * screen reads. Screens that answer are started for result with a fixed or caller-given request
 * code, which the caller's onActivityResult must match. Helpers that may get a non-Activity
 * context add FLAG_ACTIVITY_NEW_TASK, either always or through start.
 */
package com.welvavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.web.WebPageActivity;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.ui.recorder.EditVideoActivity;
import com.welvavan.ui.recorder.RecordVideoActivity;
import com.welvavan.ui.recorder.VideoChooserActivity;
import com.welvavan.ui.recorder.VideoPreviewActivity;
import com.welvavan.ui.bbs.CategoryRuleActivity;
import com.welvavan.ui.bbs.DarenCenterActivity;
import com.welvavan.ui.bbs.ModifyTopicActivity;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.bbs.RemindSelectActivity;
import com.welvavan.ui.bbs.SignInRuleActivity;
import com.welvavan.ui.bbs.SoftwareCategoryActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicDetailOnAuditActivity;
import com.welvavan.ui.bbs.TopicListDrawerActivity;
import com.welvavan.ui.bbs.TopicSearchActivity;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.ui.download.DownloadManagerActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

import java.util.ArrayList;
import java.util.List;

/** Helpers for messages, channels and opening the app's screens. */
public class AppHelper {
    private AppHelper() {
    }

    /** Tool builds: channel names that start with "tool_". */
    public static boolean isToolChannel() {
        // With no channel in the manifest the default "floor_welvavan" applies, which starts with
        // neither prefix.
        return HTApplication.getChannel().startsWith("tool_");
    }

    /** The game-centre build: channel names that start with "icc". */
    public static boolean isIccChannel() {
        // A channel starting with "icc" is not a tool channel, so isFullVersion is true for it
        // too.
        return HTApplication.getChannel().startsWith("icc");
    }

    /**
     * Loads the image at the URL into the view, with its corners rounded by radiusPx (0 = square); the day or
     * night placeholder shows until it is loaded.
     */
    public static void loadImage(PaintView view, String url, float radiusPx) {
        // The placeholder id is picked once, at call time, from isDayMode.
        view.radius(radiusPx).setUri(Uri.parse(url)).placeHolder(com.simple.colorful.d.isDayMode()
                ? com.welvavan.bbs.R.drawable.place_holder_normal : com.welvavan.bbs.R.drawable.place_holder_night_normal).load();
    }

    public static void showToast(Context context, String text) {
        // The short duration; showErrorToast uses the long one for failures.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A refusal or failure, shown long enough to read. */
    public static void showErrorToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets callers pass the application context; with no app to handle the URL,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the home screen afresh, as the only screen, so that it shows in the theme now set. */
    public static void restartHome(Activity activity) {
        Intent intent = new Intent(activity, com.welvavan.ui.home.HomeActivity.class);
        // CLEAR_TASK removes every screen of the task and works only together with NEW_TASK;
        // finish then ends the calling screen at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The screen's work is done: it answers RESULT_OK and closes. */
    public static void finishWithResult(Activity activity) {
        // No data Intent is set, so the caller gets RESULT_OK with null data.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * The crop screen for one photo at the aspect ratio; the cropped file comes back in its answer (see
     * CropResultHandler), where the crop screen keeps its files, so out is not written.
     */
    public static void startCrop(Activity activity, int requestCode, Uri source, Uri out, float aspectX, float aspectY) {
        PictureUnit photo = new PictureUnit();
        // Only the source Uri's path is sent, so the source is read as a file path; a content
        // Uri's path does not name a file.
        photo.localPath = source.getPath();
        ArrayList<PictureUnit> photos = new ArrayList<>();
        photos.add(photo);
        Intent intent = new Intent(activity, com.welvavan.ui.picture.PictureCropActivity.class);
        intent.putParcelableArrayListExtra(com.welvavan.ui.picture.PictureCropActivity.EXTRA_PHOTOS_KEY, photos);
        // The aspect values are cut to int, so 16f by 9f arrives as 16 and 9, but 1.5f arrives as
        // 1.
        intent.putExtra(com.welvavan.ui.picture.PictureCropActivity.EXTRA_ASPECT_X_KEY, (int) aspectX);
        intent.putExtra(com.welvavan.ui.picture.PictureCropActivity.EXTRA_ASPECT_Y_KEY, (int) aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the login screen. */
    public static void openLogin(Context context) {
        Intent intent = new Intent(context, com.welvavan.ui.loginAndRegister.LoginActivity.class);
        // An Activity context starts the screen in its own task; other contexts need NEW_TASK to
        // start an activity at all.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The full (forum) build; the tool builds are not. */
    public static boolean isFullVersion() {
        // Example: channel "tool_x" gives false; "icc_y" or the default channel gives true.
        return !isToolChannel();
    }

    public static void openMessageCenter(Context context, MsgCounts msgCounts) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        // Passing MsgCounts as an extra requires it to be Serializable or Parcelable for this
        // putExtra to compile.
        intent.putExtra("msgCounts", msgCounts);
        // NEW_TASK is added even for an Activity context, unlike the helpers that go through
        // start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDownloadManager(Context context, int tab, boolean fromNotification) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        // The keys "tab" and "fromNotification" must match the names the download screen reads.
        intent.putExtra("tab", tab);
        intent.putExtra("fromNotification", fromNotification);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTopicDetail(Context context, long postId, boolean isVideo) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // The key is "postID" with that capitalisation, and the id stays a long.
        intent.putExtra("postID", postId);
        intent.putExtra("isVideo", isVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The server's message of a refused request, or a network error's when there is none. */
    public static void showErrorInfo(Context context, SimpleBaseInfo info) {
        // A null info, a null message and an empty message all fall back to the fixed
        // network-error text.
        showToast(context, info != null && info.msg != null && !info.msg.isEmpty() ? info.msg : "网络错误，请稍后重试");
    }

    /** A web page inside the app, under the title. */
    public static void openWebUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // openSpecial and openSubscribeHeaderPage come through here, each with its own title.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A game's page; name, menu text and type (1-4, the kind of entry it was opened from) are not shown there. */
    public static void openGameDetail(Context context, int appId, String name, String menuDesc, int type) {
        Intent intent = new Intent(context, ResourceCuzAcitivity.class);
        // appId is widened to long, so the game screen must read GAME_ID as a long extra.
        intent.putExtra("GAME_ID", (long) appId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A special (a page of chosen content) from the server. */
    public static void openSpecial(Context context, int specialId, String name) {
        // Special 12 opens the server base plus "/special?id=12", with name as the page title.
        openWebUrl(context, serverUrl("/special?id=" + specialId), name);
    }

    /** The page that explains subscriptions. */
    public static void openSubscribeHeaderPage(Context context) {
        // Same server base as openSpecial, with a fixed path and title.
        openWebUrl(context, serverUrl("/page/subscribe"), "订阅说明");
    }

    public static void startNewsDetail(Context context, long infoId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // NEWS_ID is sent as a long extra.
        intent.putExtra("NEWS_ID", infoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String serverUrl(String path) {
        // A system property can point all these pages at another server; without it the default
        // server is used.
        return System.getProperty(HttpRequest.SERVER_PROPERTY, HttpRequest.DEFAULT_SERVER) + path;
    }

    /** The camera recorder; its clip comes back as result 521 (path, length, width, height, size). */
    public static void openVideoRecorder(Activity activity) {
        // Request code 520; recorder, chooser, trimmer and player each use their own fixed code,
        // so one onActivityResult can tell their answers apart.
        activity.startActivityForResult(new Intent(activity, RecordVideoActivity.class), 520);
    }

    /** The device's videos; the trimmed pick comes back as result 265. */
    public static void openLocalVideo(Activity activity) {
        // Request code 264.
        activity.startActivityForResult(new Intent(activity, VideoChooserActivity.class), 264);
    }

    /** The trimmer for the video; the cut comes back as result 519. */
    public static void openVideoPreview(Activity activity, String path, boolean fromRecorder) {
        Intent intent = new Intent(activity, EditVideoActivity.class);
        intent.putExtra(EditVideoActivity.EXTRA_VIDEO_PATH, path);
        intent.putExtra(EditVideoActivity.EXTRA_FROM_RECORDER, fromRecorder);
        // Request code 518; fromRecorder is passed on unchanged for the trimmer to read.
        activity.startActivityForResult(intent, 518);
    }

    /** Plays the local video; "done" answers result 267 (path, length). */
    public static void playVideo(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(VideoPreviewActivity.EXTRA_VIDEO_PATH, path);
        // Takes an Activity because startActivityForResult is an Activity method; request code
        // 266.
        activity.startActivityForResult(intent, 266);
    }

    /**
     * The photo picker with the pictures chosen so far (null for none), at most maxCount; the choice comes
     * back with RESULT_OK as the PictureUnit list "EXTRA_CURRENT_SELECTED". The topic type (1 a topic, else
     * a reply) does not change the picker.
     */
    public static void openPhotoPicker(Activity activity, int requestCode, int maxCount, List<PictureUnit> selected,
            int topicType) {
        Intent intent = new Intent(activity, PictureChooserActivity.class);
        intent.putExtra(PictureChooserActivity.EXTRA_MAX_COUNT, maxCount);
        // The list is copied, so the picker's changes never reach the caller's list, and null
        // becomes an empty list; topicType is not sent.
        intent.putParcelableArrayListExtra(PictureChooserActivity.EXTRA_CURRENT_SELECTED,
                selected == null ? new ArrayList<PictureUnit>() : new ArrayList<>(selected));
        // requestCode comes from the caller, so several pickers on one screen can be told apart.
        activity.startActivityForResult(intent, requestCode);
    }

    /** The topic publisher for a category, with the modes its powers allow (1 = allowed) and its tags. */
    public static void openPublishTopic(Context context, long catId, List<TagInfo> tags, int videoPower, int richPower,
            int appPower) {
        Intent intent = new Intent(context, PublishTopicActivity.class);
        intent.putExtra(PublishTopicActivity.EXTRA_CAT_ID, catId);
        intent.putExtra(PublishTopicActivity.EXTRA_VIDEO_POWER, videoPower);
        intent.putExtra(PublishTopicActivity.EXTRA_RICH_POWER, richPower);
        intent.putExtra(PublishTopicActivity.EXTRA_APP_POWER, appPower);
        // Tags are copied into a new ArrayList, null becoming empty, since the extra needs an
        // ArrayList.
        intent.putParcelableArrayListExtra(PublishTopicActivity.EXTRA_TAG_LIST,
                tags == null ? new ArrayList<TagInfo>() : new ArrayList<>(tags));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The @-mention picker: the users chosen so far and those already mentioned (reserved, they stay); the
     * choice comes back as result 533 with the UserBaseInfo list "EXTRA_CURRENT_SELECTED".
     */
    public static void openRemindSelector(Activity activity, long userId, ArrayList<UserBaseInfo> selected,
            ArrayList<UserBaseInfo> reserved) {
        Intent intent = new Intent(activity, RemindSelectActivity.class);
        intent.putExtra(RemindSelectActivity.EXTRA_USER_ID, userId);
        // Both lists are sent as given, not copied, unlike the photo and tag lists.
        intent.putParcelableArrayListExtra(RemindSelectActivity.EXTRA_CURRENT_SELECTED, selected);
        intent.putParcelableArrayListExtra(RemindSelectActivity.EXTRA_RESERVED_SELECTED, reserved);
        // Request code 532 is fixed here, unlike the photo picker's.
        activity.startActivityForResult(intent, 532);
    }

    /** A forum category's topics, with its side menu: category 64 is the wish category. */
    public static void openWishCategory(Context context, long catId) {
        Intent intent = new Intent(context, TopicListDrawerActivity.class);
        intent.putExtra(TopicListDrawerActivity.EXTRA_CAT_ID, catId);
        // start adds NEW_TASK only for a non-Activity context.
        start(context, intent);
    }

    /** A category's rule page. */
    public static void openRulePage(Context context, long catId) {
        start(context, new Intent(context, CategoryRuleActivity.class).putExtra(CategoryRuleActivity.EXTRA_CAT_ID, catId));
    }

    /** A category's expert centre. */
    public static void openDarenCenter(Context context, long catId) {
        start(context, new Intent(context, DarenCenterActivity.class).putExtra(DarenCenterActivity.EXTRA_CAT_ID, catId));
    }

    /** The forum-wide topic search, opened from a category, which it then offers to search alone. */
    public static void openSearch(Context context, long catId) {
        openSpecificSearch(context, catId, false, null);
    }

    /** The topic search: in the category only (specific) or forum-wide, starting with the word (may be null). */
    public static void openSpecificSearch(Context context, long catId, boolean specific, String word) {
        Intent intent = new Intent(context, TopicSearchActivity.class);
        intent.putExtra(TopicSearchActivity.CAT_ID, catId);
        intent.putExtra(TopicSearchActivity.LOCAL_TOPIC_SEARCH, specific);
        intent.putExtra(TopicSearchActivity.SEARCH_WORD, word);
        start(context, intent);
    }

    /** The sign-in rules, the streak and the make-up sign-in. */
    public static void openSignRule(Context context) {
        start(context, new Intent(context, SignInRuleActivity.class));
    }

    /** The software category (43), a tab a tag. */
    public static void openSoftwareCategory(Context context) {
        start(context, new Intent(context, SoftwareCategoryActivity.class));
    }

    /** The editor for the user's own topic, with its author; a save answers RESULT_OK. */
    public static void openModifyTopic(Activity activity, int requestCode, TopicItem topic) {
        Intent intent = new Intent(activity, ModifyTopicActivity.class);
        // topic must not be null: getUserInfo is called on it to send the author as a separate
        // extra.
        intent.putExtra("topic", topic);
        intent.putExtra("PUBLISH_POST_AUTHOR", topic.getUserInfo());
        // Started for result, so only an Activity can open the editor.
        activity.startActivityForResult(intent, requestCode);
    }

    /** The user's own topic that the server holds under audit, with its audit status (6: it may be deleted). */
    public static void openTopicOnAudit(Context context, long postId, int auditStatus) {
        start(context, new Intent(context, TopicDetailOnAuditActivity.class)
                .putExtra(TopicDetailOnAuditActivity.POST_ID_KEY, postId)
                .putExtra(TopicDetailOnAuditActivity.TOPIC_AUDIT_STATUS_KEY, auditStatus));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context such as the application needs NEW_TASK;
        // an Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
