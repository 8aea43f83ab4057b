package com.welvavan;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.AppFramework;
import com.welvavan.logger.Logger;

import java.util.Properties;

/** Usage statistics: counts each named event and the app's sessions on this device. */
public class Analytics {
    /** The page name of the home screen's lists. */
    public static final String HOME_PAGE = "home";
    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    private SharedPreferences store() {
        return AppFramework.getInstance().getAppContext().getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public void logEvent(String event) {
        SharedPreferences store = store();
        store.edit().putInt(event, store.getInt(event, 0) + 1).apply();
        Logger.d(TAG, "event %s", event);
    }

    /** An event with extra data: counted as the event, and once more under the event with its data. */
    public void logEvent(String event, Object... extras) {
        logEvent(event);
        String key = event + ":" + android.text.TextUtils.join(",", extras);
        SharedPreferences store = store();
        store.edit().putInt(key, store.getInt(key, 0) + 1).apply();
    }

    /** A session starts when the home screen comes to the front. */
    public void onResumed() {
        logEvent("session_resume");
    }

    /** Properties of an event on the page, to add to and send. */
    public static Properties buildProperties(String page) {
        Properties properties = new Properties();
        properties.put("page", page);
        return properties;
    }

    /** Counts the properties as an event of their page, with their values. */
    public void sendProperties(Properties properties) {
        logEvent(properties.getProperty("page"), new java.util.TreeMap<>(properties).toString());
    }
}
