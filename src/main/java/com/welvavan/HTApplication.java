package com.welvavan;

import android.app.Application;
import android.content.Context;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.utils.AndroidApkPackage;

/** The app's Application: sets up the framework, the theme modes and the app-wide state. */
public class HTApplication extends Application {
    /** Intent flags for screens the app opens on its own at start. */
    public static final int appStartFlag = android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION;
    /** The notification icon. */
    public static final int appIcon = R.drawable.app_icon;

    private static String channel;
    private static MsgCounts msgCounts;
    private static boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        AppFramework.getInstance().init(this);
        d.init(this, R.style.AppTheme_Day, R.style.AppTheme_Night, R.style.Dialog_Day, R.style.Dialog_Night);
    }

    public static Context getAppContext() {
        return AppFramework.getInstance().getAppContext();
    }

    /** The install channel from the manifest: InstallChannel, or UMENG_CHANNEL on tool builds. */
    public static String getChannel() {
        if (channel == null) {
            Context context = getAppContext();
            String value = AndroidApkPackage.getMetaData(context, "InstallChannel");
            if (value == null) {
                value = AndroidApkPackage.getMetaData(context, "UMENG_CHANNEL");
            }
            channel = value == null ? "floor_welvavan" : value;
        }
        return channel;
    }

    public static MsgCounts getMsgCounts() {
        return msgCounts;
    }

    public static void setMsgCounts(MsgCounts counts) {
        msgCounts = counts;
    }

    /** Unread replies and messages, shown as the forum tab's tip. */
    public static int getBbsTipCount() {
        return msgCounts == null ? 0 : (int) msgCounts.getAll();
    }

    public static boolean isAppRunning() {
        return inForeground;
    }

    public static void setInForeground(boolean foreground) {
        inForeground = foreground;
    }
}
