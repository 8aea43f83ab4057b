/*
 * The topic-list adapter over the caller's list, with the flag set that shows each topic's first
 * image.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

import com.welvavan.data.topic.TopicItem;

import java.util.List;

/** The rows of a topic list with each topic's first picture (on Wi-Fi). */
public class TopicWifiItemAdapter extends Topic2GItemAdapter {
    public TopicWifiItemAdapter(Context context, List<TopicItem> topics) {
        super(context, topics, true);
    }
}
