/*
 * Stores two server objects as JSON strings in PreferenceHelper under fixed keys, through one
 * shared instance. Each save overwrites the previous JSON under its key.
 */
package com.welvavan.utils;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.game.HintVirus;
import com.welvavan.framework.base.json.JsonHelper;

/** Keeps the last notification-guide settings and virus-warning tip the server gave. */
public class OpenNotifyGuideStore {
    private static final String KEY = "open_notify_guide_config";
    private static final String HINT_VIRUS_KEY = "hint_virus";
    private static final OpenNotifyGuideStore instance = new OpenNotifyGuideStore();

    public static OpenNotifyGuideStore getInstance() {
        return instance;
    }

    public void save(OpenNotifyGuide guide) {
        // The guide is serialized with JsonHelper; a later save replaces the whole value.
        PreferenceHelper.getInstance().putString(KEY, JsonHelper.toJson(guide));
    }

    public void save(HintVirus hint) {
        PreferenceHelper.getInstance().putString(HINT_VIRUS_KEY, JsonHelper.toJson(hint));
    }

    /** The stored tip; null when none was stored. */
    public HintVirus getHintVirus() {
        String json = PreferenceHelper.getInstance().getString(HINT_VIRUS_KEY, null);
        // Returns null when nothing was saved; otherwise the JSON is parsed back into a HintVirus.
        return json == null ? null : JsonHelper.fromJson(json, HintVirus.class);
    }
}
