/*
 * Sends the signed-in user's profile, theme, space background, tag, location and posting-status
 * requests. Each request is built on the caller's thread and run on AsyncExecutor's worker, and
 * the outcome is posted back to the UI thread as a ModuleEvents message. Most requests go through
 * send, which lays out the event arguments. The requests that also change local state (the marked
 * background in PreferenceHelper, the stored user in UserManager) run their own task, so that the
 * write happens before the event is posted.
 */
package com.welvavan.module.profile;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.module.ApiConfig;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.utils.PreferenceHelper;

/** The signed-in user's profile on the server. */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    /** A page of the theme catalogue: ModuleEvents 783 (boolean succ, ThemeListInfo info). */
    public void requestThemeList(int start, int count) {
        // infoAt 1 with no extra arguments gives the event (succ, info).
        send(HttpManager.getInstance().url("/theme/list").param("start", start).param("count", count).build(),
                ThemeListInfo.class, 783, 1);
    }

    /** Buys the theme with the user's credits: ModuleEvents 781 (boolean succ, int themeId, SimpleBaseInfo info). */
    public void buyTheme(int themeId) {
        // infoAt 2 places the reply after the theme id, giving (succ, themeId, info).
        send(HttpManager.getInstance().url("/theme/buy").post().param("id", themeId).build(),
                SimpleBaseInfo.class, 781, 2, themeId);
    }

    /** Dresses the account in the theme (0: none): ModuleEvents 782 (boolean succ, int themeId, SimpleBaseInfo info). */
    public void useTheme(int themeId) {
        send(HttpManager.getInstance().url("/theme/use").post().param("id", themeId).build(),
                SimpleBaseInfo.class, 782, 2, themeId);
    }

    /** A page of the preset space backgrounds: ModuleEvents 625 (boolean succ, SpaceStyleListInfo info). */
    public void loadSpaceStyleList(int start, int count) {
        send(HttpManager.getInstance().url("/space/styles").param("start", start).param("count", count).build(),
                SpaceStyleListInfo.class, 625, 1);
    }

    /**
     * Makes the preset the space background, and remembers it as the marked one: ModuleEvents 626
     * (boolean succ, SimpleBaseInfo info, int styleId).
     */
    public void setSpaceStyle(final int styleId) {
        final HttpRequest request = HttpManager.getInstance().url("/space/use").post().param("id", styleId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleBaseInfo info = fetch(request, SimpleBaseInfo.class);
                if (info != null && info.isSucc()) {
                    // Stored before the event is posted, so a listener handling 626 already reads
                    // the new id; nothing is stored on failure.
                    PreferenceHelper.getInstance().putInt("space_style_background_picture_id", styleId);
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 626, info != null && info.isSucc(), info, styleId);
            }
        });
    }

    /**
     * Makes the uploaded picture the space background, so that no preset is marked any more: ModuleEvents 1281
     * (boolean succ, SimpleBaseInfo info, String fid).
     */
    public void updateBackground(final String fid) {
        final HttpRequest request = HttpManager.getInstance().url("/space/background").post().param("fid", fid).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleBaseInfo info = fetch(request, SimpleBaseInfo.class);
                if (info != null && info.isSucc()) {
                    // 0 stands for no preset; as in setSpaceStyle, only a successful reply changes
                    // the preference.
                    PreferenceHelper.getInstance().putInt("space_style_background_picture_id", 0);
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1281, info != null && info.isSucc(), info, fid);
            }
        });
    }

    /** The tag groups with the user's tags selected: ModuleEvents 1285 (boolean succ, UserTagInfo info). */
    public void requestUserTags() {
        send(HttpManager.getInstance().url("/profile/tags").build(), UserTagInfo.class, 1285, 1);
    }

    /** The user's tags, "fid:id" or "0:title" joined by ";": ModuleEvents 1286 (boolean succ, SimpleBaseInfo info). */
    public void submitUserTags(String tags) {
        // The tags must already be joined in the documented form, because they are sent unchanged
        // as one parameter.
        send(HttpManager.getInstance().url("/profile/tags").post().param("tags", tags).build(),
                SimpleBaseInfo.class, 1286, 1);
    }

    /**
     * Sends the request off the main thread and answers ModuleEvents message on the main thread with
     * (boolean succ, the arguments, with the reply (null without one) put in at infoAt).
     */
    static void send(final HttpRequest request, final Class<? extends SimpleBaseInfo> type, final int message,
            final int infoAt, final Object... args) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleBaseInfo info = fetch(request, type);
                // Two slots more than args: slot 0 holds the success flag and one further slot
                // holds the reply.
                Object[] event = new Object[args.length + 2];
                event[0] = info != null && info.isSucc();
                // Fills slots 1 onward, putting the reply at infoAt and the next argument
                // everywhere else. For example, buyTheme(5) has args [5] and infoAt 2, which gives
                // (succ, 5, info). infoAt must lie between 1 and args.length + 1, or the loop
                // reads past the end of args.
                for (int i = 1, arg = 0; i < event.length; i++) {
                    event[i] = i == infoAt ? info : args[arg++];
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, message, event);
            }
        });
    }

    /**
     * Shared by every request here: a null body, meaning no reply, gives null; otherwise the body
     * is parsed as the given type.
     */
    private static <T extends SimpleBaseInfo> T fetch(HttpRequest request, Class<T> type) {
        String body = request.fetch();
        return body == null ? null : JsonHelper.fromJson(body, type);
    }

    /**
     * Takes the user's current details (nick, level, credits, signature, space background) from the server into
     * the logged-in user: ModuleEvents 1283 () once they are in.
     */
    public void refreshProfile() {
        // Without a login there is no uid to ask for, so nothing is sent and no event follows.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // Captured now so that the reply can be checked against whoever is logged in when it
        // arrives.
        final long uid = UserManager.getInstance().getUserid();
        final HttpRequest request = HttpManager.getInstance().url("/profile").param("uid", uid).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // Parsed first only for its success flag; a missing body or a failed reply ends
                // the task with no event at all.
                if (body == null || !JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc()) {
                    return;
                }
                LoginUserInfo profile = JsonHelper.fromJson(body, LoginUserInfo.class);
                LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
                // Skips the save if the user logged out, or another account logged in, while the
                // request ran.
                if (user != null && user.userID == uid) {
                    // The fetched profile takes over the stored token, so saving it keeps the
                    // session the stored user already had.
                    profile.token = user.token;
                    UserManager.getInstance().saveUser(profile);
                    EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1283);
                }
            }
        });
    }

    /**
     * Saves the nick and the signature on the server, and once it took them, in the logged-in user: ModuleEvents
     * 1282 (boolean succ, SimpleBaseInfo info).
     */
    public void updateProfile(final String nick, final String signature) {
        final HttpRequest request = HttpManager.getInstance().url("/profile/update").post()
                .param("nick", nick).param("signature", signature).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleBaseInfo info = fetch(request, SimpleBaseInfo.class);
                LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
                // The local user is updated from the values that were sent, not from the reply.
                // This happens only when the server accepted them and someone is still logged in.
                if (info != null && info.isSucc() && user != null) {
                    user.nick = nick;
                    user.signature = signature;
                    UserManager.getInstance().saveUser(user);
                }
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1282, info != null && info.isSucc(), info);
            }
        });
    }

    /** Sends the device's position: ModuleEvents 1290 (boolean isSucc, SimpleBaseInfo info). */
    public void updateLocation(double longitude, double latitude) {
        final HttpRequest request = HttpManager.getInstance().url("/profile/location").post()
                .param("longitude", longitude).param("latitude", latitude).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                SimpleBaseInfo info = body == null ? null : JsonHelper.fromJson(body, SimpleBaseInfo.class);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1290, info != null && info.isSucc(), info);
            }
        });
    }

    /** Whether the user may post: ModuleEvents 1798 (long uid, boolean succ, UserStatus status). */
    public void requestUserStatus(final long uid) {
        // The uid is not part of the request; it goes only into the event, so listeners can tell
        // whose status they asked for.
        final HttpRequest request = HttpManager.getInstance().url(ApiConfig.USER_STATUS).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                UserStatus status = body == null ? null : JsonHelper.fromJson(body, UserStatus.class);
                // The argument order differs from send's layout: uid comes before succ.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1798, uid, status != null && status.isSucc(), status);
            }
        });
    }
}
