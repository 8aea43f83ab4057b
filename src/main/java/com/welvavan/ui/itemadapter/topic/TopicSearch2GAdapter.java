/*
 * Keeps the found topics in a list the adapter owns, appending pages or replacing them, and sets
 * the word whose matches are coloured in titles.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import com.welvavan.data.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

/** The topics a search found, without pictures; the searched word is highlighted in their titles. */
public class TopicSearch2GAdapter extends Topic2GItemAdapter {
    public TopicSearch2GAdapter(Context context) {
        this(context, false);
    }

    protected TopicSearch2GAdapter(Context context, boolean showPictures) {
        // The list is created here, so clear and addAll never touch a list that belongs to a
        // caller.
        super(context, new ArrayList<TopicItem>(), showPictures);
    }

    /** Shows the topics, in place of those shown (replace) or after them. */
    public void updateData(List<TopicItem> found, boolean replace) {
        if (replace) {
            topics.clear();
        }
        topics.addAll(found);
        notifyDataSetChanged();
    }

    /**
     * A null or empty word turns highlighting off; each call rebinds the rows.
     */
    public void setSearchWord(String word) {
        highlight = word;
        notifyDataSetChanged();
    }

    public void clear() {
        topics.clear();
        notifyDataSetChanged();
    }
}
