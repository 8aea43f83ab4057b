/*
 * Keeps the words as one JSON array string in preferences. Each read parses it afresh and each add
 * rewrites the whole array, so no in-memory copy has to be kept in step.
 */
package com.welvavan.module;

import com.welvavan.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The words of the user's topic searches on this device, newest first, at most ten. */
public class SearchHistoryManager {
    private static final String KEY = "topic_search_history";
    private static final int MAX = 10;
    private static final SearchHistoryManager instance = new SearchHistoryManager();

    public static SearchHistoryManager getInstance() {
        return instance;
    }

    public List<String> getHistory() {
        List<String> words = new ArrayList<>();
        try {
            // An absent key reads as "[]", which gives an empty list.
            JSONArray stored = new JSONArray(PreferenceHelper.getInstance().getString(KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                words.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // Stored text that doesn't parse is wiped, but the words read before the bad entry are
            // still returned.
            clearHistory();
        }
        return words;
    }

    /** The word goes first; an earlier search of it is dropped. */
    public void addHistory(String word) {
        List<String> words = getHistory();
        // remove(Object) drops the first equal word, so searching "a" again in [b, a, c] gives [a,
        // b, c] instead of a duplicate.
        words.remove(word);
        words.add(0, word);
        // After the insert the list can hold 11 words; subList keeps the first 10, which drops the
        // oldest.
        PreferenceHelper.getInstance().putString(KEY,
                new JSONArray(words.subList(0, Math.min(MAX, words.size()))).toString());
    }

    public void clearHistory() {
        PreferenceHelper.getInstance().putString(KEY, "[]");
    }
}
