/*
 * Keeps the set of opened article URLs in one preference string, joined with newlines. Every call
 * reads the string and parses it again, and setRead writes the whole set back. Both methods are
 * synchronized on the single instance, so two concurrent setRead calls cannot lose each other's
 * URL between the read and the write.
 */
package com.welvavan.ui.home;

import com.welvavan.utils.PreferenceHelper;

import java.util.HashSet;
import java.util.Set;

/** The articles the user has opened, by URL. */
public class ReadRecords {
    private static final String KEY = "read_article_urls";
    private static final ReadRecords instance = new ReadRecords();

    public static ReadRecords getInstance() {
        return instance;
    }

    public synchronized boolean isRead(String url) {
        return url != null && urls().contains(url);
    }

    public synchronized void setRead(String url) {
        Set<String> urls = urls();
        urls.add(url);
        PreferenceHelper.getInstance().putString(KEY, android.text.TextUtils.join("\n", urls));
    }

    private Set<String> urls() {
        Set<String> urls = new HashSet<>();
        String saved = PreferenceHelper.getInstance().getString(KEY, "");
        // Skipped when empty, because splitting "" yields one empty string, which would otherwise
        // be recorded as a URL.
        if (!saved.isEmpty()) {
            java.util.Collections.addAll(urls, saved.split("\n"));
        }
        return urls;
    }
}
