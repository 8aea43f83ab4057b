package com.welvavan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvavan.framework.AppFramework;

import java.io.File;

/** The app's broadcasts between screens: who listens to which, and the calls that send them. */
public class ReceiverRegistry {
    public static final String ACTION_SET_HOME_IDX = "com.welvavan.action.SET_HOME_IDX";
    public static final String ACTION_BBS_TIP = "com.welvavan.action.BBS_TIP";
    public static final String ACTION_CLEAR_TIP = "com.welvavan.action.CLEAR_TIP";
    public static final String ACTION_MSG_COUNT = "com.welvavan.action.MSG_COUNT";
    public static final String ACTION_MSG_READ = "com.welvavan.action.MSG_READ";
    public static final String ACTION_REFRESH_BBS = "com.welvavan.action.REFRESH_BBS";
    public static final String ACTION_PROFILE_REFRESH = "com.welvavan.action.PROFILE_REFRESH";
    public static final String ACTION_THEME_RESET = "com.welvavan.action.THEME_RESET";
    public static final String ACTION_KICK_USER = "com.welvavan.action.KICK_USER";
    public static final String ACTION_LOGIN_EXPIRED = "com.welvavan.action.LOGIN_EXPIRED";
    public static final String ACTION_SUBSCRIBE_CHANGED = "com.welvavan.action.SUBSCRIBE_CHANGED";

    private ReceiverRegistry() {
    }

    private static Context context() {
        return AppFramework.getInstance().getAppContext();
    }

    private static void register(BroadcastReceiver receiver, String action) {
        context().registerReceiver(receiver, new IntentFilter(action));
    }

    private static void send(Intent intent) {
        intent.setPackage(context().getPackageName());
        context().sendBroadcast(intent);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        context().unregisterReceiver(receiver);
    }

    /** Extra "tabIdx": the home tab to show. */
    public static void registerSetHomeIdxReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_SET_HOME_IDX);
    }

    public static void registerBbsTipReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_BBS_TIP);
    }

    public static void registerClearTipReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_CLEAR_TIP);
    }

    public static void registerProfileRefreshReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_PROFILE_REFRESH);
    }

    public static void registerThemeResetReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_THEME_RESET);
    }

    /** Extras "id" (the user kicked out) and "content" (the message). */
    public static void registerKickUserReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_KICK_USER);
    }

    /** The user's subscribed resources changed on another screen. */
    public static void registerSubscribeReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_SUBSCRIBE_CHANGED);
    }

    /** Extras "id" and "token" of the user whose login expired. */
    public static void registerLoginExpiredReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_LOGIN_EXPIRED);
    }

    /** The forum pages show the unread count; a tip count of 0 clears the forum tab's tip. */
    public static void updateBbsTipCount(int msgCount, int tipCount) {
        send(new Intent(ACTION_MSG_COUNT).putExtra("count", msgCount));
        send(new Intent(tipCount > 0 ? ACTION_BBS_TIP : ACTION_CLEAR_TIP));
    }

    public static void refreshBbsData() {
        send(new Intent(ACTION_REFRESH_BBS));
    }

    public static void notifyLoginExpired(long uid, String token) {
        send(new Intent(ACTION_LOGIN_EXPIRED).putExtra("id", uid).putExtra("token", token));
    }

    /** Unread counts are gone: message badges and the forum tab's tip hide. */
    public static void clearMsgState() {
        send(new Intent(ACTION_MSG_READ));
        send(new Intent(ACTION_CLEAR_TIP));
    }

    /** The push service stops asking the server for the user who is gone. */
    public static void clearPushState() {
        HlxPushService.stop(context());
    }

    /** Deletes the cached content of the user who is gone. */
    public static void clearUserCache() {
        File[] files = context().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
