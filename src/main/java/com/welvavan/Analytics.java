/*
 * Counts events in a private shared-preferences file named analytics, one integer per key,
 * incremented by a read then a write and saved asynchronously with apply. Events with extras are
 * counted twice, under the bare name and under the name plus its joined extras; sendProperties
 * turns a Properties bag into such a call.
 */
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
        // Extras are joined by their toString, so event "share" with extras 3 and "qq" also counts
        // under "share:3,qq".
        String key = event + ":" + android.text.TextUtils.join(",", extras);
        SharedPreferences store = store();
        store.edit().putInt(key, store.getInt(key, 0) + 1).apply();
    }

    /** A session starts when the home screen comes to the front. */
    public void onResumed() {
        logEvent("session_resume");
    }

    /** An event with properties to add before it is sent; its name is the property "event". */
    public static Properties createProperties(String event) {
        Properties properties = new Properties();
        properties.put("event", event);
        return properties;
    }

    /** Counts the event, and once more with its other properties as its data. */
    public void sendProperties(Properties properties) {
        Properties extras = new Properties();
        // Working on a copy leaves the caller's properties, "event" included, untouched by the
        // remove below.
        extras.putAll(properties);
        Object event = extras.remove("event");
        if (extras.isEmpty()) {
            logEvent(String.valueOf(event));
        } else {
            // The Properties object is the one extra, so event "open" with page=home is counted
            // again as "open:{page=home}"; a bag without "event" counts under "null".
            logEvent(String.valueOf(event), extras);
        }
    }
}
