/*
 * Application start-up: initialises the framework first, then the themes, and keeps process-wide
 * state in statics, namely the last unread counts fetched from the server and a foreground flag.
 * Static getters serve the rest of the app, reading the channel from manifest meta-data and the
 * find-game switch from preferences.
 */
package com.welvavan;

import android.app.Application;
import android.content.Context;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.utils.ThemeUtils;

/** The app's Application: sets up the framework, the theme modes and the app-wide state. */
public class HTApplication extends Application {
    /** Intent flags for screens the app opens on its own at start. */
    public static final int appStartFlag = android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION;
    /** The notification icon. */
    public static final int appIcon = R.drawable.app_icon;

    /**
     * Null until the first successful count fetch; reloadMsgCount writes it on the main thread.
     */
    private static MsgCounts msgCounts;
    /**
     * Changed only through setInForeground; false from start-up until then.
     */
    private static boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything else, since getAppContext and the other static helpers read the
        // framework's context.
        AppFramework.getInstance().init(this);
        d.init(this, R.style.AppTheme_Day, R.style.AppTheme_Night, R.style.Dialog_Day, R.style.Dialog_Night);
        ThemeUtils.clearThemeCache();
        msgCounts = null;
        inForeground = false;
    }

    public static Context getAppContext() {
        return AppFramework.getInstance().getAppContext();
    }

    /** The install channel from the manifest: InstallChannel, or UMENG_CHANNEL on tool builds. */
    public static String getChannel() {
        Context context = getAppContext();
        String channel = AndroidApkPackage.getMetaData(context, "InstallChannel");
        if (channel == null) {
            channel = AndroidApkPackage.getMetaData(context, "UMENG_CHANNEL");
        }
        // InstallChannel wins, the second key is tried only when it is absent, and
        // "floor_welvavan" is used when both are; the tool and icc checks test this value.
        return channel == null ? "floor_welvavan" : channel;
    }

    /** Asks the server for the unread counts; the forum tab's tip and the message badges follow them. */
    public static void reloadMsgCount() {
        final HttpRequest request = HttpManager.getInstance().url("/message/count").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body, or a reply whose success check fails, leaves the stored counts
                // unchanged; the body is parsed twice, once for the status and once as MsgCounts.
                if (body == null || !JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc()) {
                    return;
                }
                final MsgCounts counts = JsonHelper.fromJson(body, MsgCounts.class);
                // The counts are stored and passed on on the main thread, after the network call
                // has run on the executor.
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setMsgCounts(counts);
                        // The same total is passed twice, cut from long to int.
                        ReceiverRegistry.updateBbsTipCount((int) counts.getAll(), (int) counts.getAll());
                    }
                });
            }
        });
    }

    public static MsgCounts getMsgCounts() {
        return msgCounts;
    }

    public static void setMsgCounts(MsgCounts counts) {
        msgCounts = counts;
    }

    /** Unread replies and messages, shown as the forum tab's tip. */
    public static int getBbsTipCount() {
        // Zero before any fetch; otherwise the total cut to int.
        return msgCounts == null ? 0 : (int) msgCounts.getAll();
    }

    /** The server's switch of the news-based game finder (0 off); the stored value, off when none is stored. */
    public static int getFindGameSwitch() {
        // Read from preferences only, with 0 as the default.
        return com.welvavan.utils.PreferenceHelper.getInstance().getInt("find_game_switch", 0);
    }

    public static boolean isAppRunning() {
        return inForeground;
    }

    public static void setInForeground(boolean foreground) {
        inForeground = foreground;
    }
}
