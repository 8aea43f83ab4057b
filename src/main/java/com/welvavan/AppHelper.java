package com.welvavan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welvavan.data.message.MsgCounts;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.ui.download.DownloadManagerActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

/** Helpers for messages, channels and opening the app's screens. */
public class AppHelper {
    private AppHelper() {
    }

    /** Tool builds: channel names that start with "tool_". */
    public static boolean isToolChannel() {
        return HTApplication.getChannel().startsWith("tool_");
    }

    /** The game-centre build: channel names that start with "icc". */
    public static boolean isIccChannel() {
        return HTApplication.getChannel().startsWith("icc");
    }

    /** Loads the image at the URL into the view, with its corners rounded by radiusPx (0 = square). */
    public static void loadImage(PaintView view, String url, float radiusPx) {
        view.radius(radiusPx).setUri(Uri.parse(url)).load();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the login screen. */
    public static void openLogin(Context context) {
        Intent intent = new Intent(context, com.welvavan.ui.loginAndRegister.LoginActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The full (forum) build; the tool builds are not. */
    public static boolean isFullVersion() {
        return !isToolChannel();
    }

    public static void openMessageCenter(Context context, MsgCounts msgCounts) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("msgCounts", msgCounts);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDownloadManager(Context context, int tab, boolean fromNotification) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("fromNotification", fromNotification);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTopicDetail(Context context, long postId, boolean isVideo) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("postID", postId);
        intent.putExtra("isVideo", isVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
