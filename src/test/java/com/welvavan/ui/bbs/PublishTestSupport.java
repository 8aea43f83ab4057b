/*
 * Helpers for the publish and edit tests. login stores a LoginUserInfo through UserManager and
 * writes the token back to the server's user, so the app and the server agree on it. picture and
 * video write real files into the app's files directory, and pick answers the activity's pending
 * picker request with them. chooseMode, chooseTag, type and click drive views the way a person
 * would. Events subscribes to ModuleEvents as soon as it is built and records each message it
 * sees, in order.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.bbs.R;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.textview.FilterCheckedTextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.ServerState;

import static org.robolectric.Shadows.shadowOf;

/** What the publishing tests share: a logged-in user, pictures on the device, the forum's intent, the events. */
final class PublishTestSupport {
    private PublishTestSupport() {
    }

    static void login(ServerState.User user) {
        LoginUserInfo info = new LoginUserInfo();
        info.userID = user.id;
        info.nick = user.nick;
        info.level = user.level;
        // An existing token is reused; otherwise one is made from the user id and stored on the
        // server's user.
        info.token = user.token != null ? user.token : "token-" + user.id;
        user.token = info.token;
        UserManager.getInstance().saveUser(info);
    }

    /** The publisher's intent as the forum builds it for category 84 (AppHelper.openPublishTopic). */
    static Intent publisherIntent(int video, int rich, int app) {
        // Two tags, 求助 (ID 1) and 分享 (ID 2), are parsed from JSON the way the app reads them.
        ArrayList<TagInfo> tags = new ArrayList<>();
        tags.add(JsonHelper.fromJson("{\"ID\":1,\"name\":\"求助\"}", TagInfo.class));
        tags.add(JsonHelper.fromJson("{\"ID\":2,\"name\":\"分享\"}", TagInfo.class));
        // Category 84, with the video, rich and app values passed through exactly as given.
        return new Intent().putExtra(PublishTopicActivity.EXTRA_CAT_ID, 84L)
                .putExtra(PublishTopicActivity.EXTRA_VIDEO_POWER, video)
                .putExtra(PublishTopicActivity.EXTRA_RICH_POWER, rich)
                .putExtra(PublishTopicActivity.EXTRA_APP_POWER, app)
                .putParcelableArrayListExtra(PublishTopicActivity.EXTRA_TAG_LIST, tags);
    }

    /** A PNG picture of this size and colour, as the picker gives it. */
    static PictureUnit picture(String name, int width, int height, int color) throws IOException {
        // A later call with the same name overwrites the file.
        File file = new File(AppFramework.getInstance().getAppContext().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureUnit unit = new PictureUnit();
        // The id is taken from the file name's hash, so the same name always gives the same id.
        unit.id = Math.abs(name.hashCode());
        unit.localPath = file.getAbsolutePath();
        return unit;
    }

    static List<PictureUnit> pictures(int count, int width, int height) throws IOException {
        List<PictureUnit> units = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Names encode the size and index, e.g. pic-40x30-0.png; the red part grows by 40 per
            // index, so pictures differ: index 0 is (0,120,200), index 1 is (40,120,200).
            units.add(picture("pic-" + width + "x" + height + "-" + i + ".png", width, height, Color.rgb(40 * i, 120, 200)));
        }
        return units;
    }

    /** A clip as the recorder leaves it: an MP4 ("ftyp" box) of this many bytes. */
    static File video(String name, int bytes) throws IOException {
        File file = new File(AppFramework.getInstance().getAppContext().getFilesDir(), name);
        byte[] data = new byte[bytes];
        // The first 12 bytes are the box header, so bytes must be at least 12, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, data, 0, 12);
        for (int i = 12; i < bytes; i++) {
            // The rest is the byte value of the index, which wraps every 256 bytes.
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The picker answers the activity's request with these pictures. */
    static void pick(Activity activity, int requestCode, List<PictureUnit> units) {
        Intent data = new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", new ArrayList<>(units));
        // Takes the next pending started-for-result request off the shadow's queue and answers it
        // with RESULT_OK and the pictures under EXTRA_CURRENT_SELECTED; with no pending request
        // the intent lookup fails.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);
    }

    /** The text of the background publish's latest toast (its own view). */
    static String handlerToast() {
        // The toast uses its own view, so the text is read from its toast_msg view rather than
        // with getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** Chooses the publisher's mode in its title filter, as a person taps it. */
    static void chooseMode(Activity activity, String mode) {
        // Taps the first FilterCheckedTextView in the window; the dialog it opens lists the modes.
        find(activity.getWindow().getDecorView(), FilterCheckedTextView.class).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            // contentEquals compares the String with each CharSequence item by content.
            if (mode.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no mode " + mode);
    }

    /**
     * A depth-first, pre-order search: the view itself matches first, then each child in order; it
     * returns null if nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the tag with this position in the tag grid (opened by the button with this id). */
    static void chooseTag(Activity activity, int buttonId, int position) {
        click(activity, buttonId);
        GridView tags = (GridView) activity.findViewById(R.id.grid_tag);
        // The row is built fresh with a null convertView and clicked, so the adapter's getView
        // must attach the click handling itself.
        tags.getAdapter().getView(position, null, tags).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Throws NullPointerException if the activity has no view with this id.
        view.performClick();
    }

    /** Records the ModuleEvents the background publish sends. */
    static class Events extends CallbackHandler {
        /**
         * Messages are recorded in the order they arrive, e.g. "606", then "9713 1/3", then "607".
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Stays -1 until message 9714 arrives.
         */
        long publishedTag = -1;

        Events() {
            // Registers in the constructor, so messages sent before the object is built are not
            // recorded.
            EventNotifyCenter.add(ModuleEvents.class, this);
        }

        @EventNotifyCenter.MessageHandler(message = 606)
        public void onStart(com.welvavan.data.topic.TopicItem item, long catId) {
            seen.add("606");
        }

        @EventNotifyCenter.MessageHandler(message = 9713)
        public void onProgress(int current, int total) {
            // Records progress as, for example, "9713 2/3".
            seen.add("9713 " + current + "/" + total);
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void onFinish(com.welvavan.data.topic.TopicItem item, long catId) {
            seen.add("607");
        }

        @EventNotifyCenter.MessageHandler(message = 9714)
        public void onPublished(com.welvavan.data.topic.TopicItem item, long catId, long tagId) {
            seen.add("9714");
            publishedTag = tagId;
        }
    }
}
