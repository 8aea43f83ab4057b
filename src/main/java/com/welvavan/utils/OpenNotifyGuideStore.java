package com.welvavan.utils;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.framework.base.json.JsonHelper;

/** Keeps the last notification-guide settings the server gave. */
public class OpenNotifyGuideStore {
    private static final String KEY = "open_notify_guide_config";
    private static final OpenNotifyGuideStore instance = new OpenNotifyGuideStore();

    public static OpenNotifyGuideStore getInstance() {
        return instance;
    }

    public void save(OpenNotifyGuide guide) {
        PreferenceHelper.getInstance().putString(KEY, JsonHelper.toJson(guide));
    }
}
