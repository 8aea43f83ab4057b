/*
 * Picks each topic-list adapter by the network at the moment of the call: Wi-Fi gets the adapters
 * that show pictures, and any other network gets the picture-less ones.
 */
package com.welvavan.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;

import java.util.ArrayList;

/** The topic lists' adapters: with pictures on Wi-Fi, without them on other networks. */
public class SearchAdapterFactory {
    private SearchAdapterFactory() {
    }

    /** Rows of the topics (the list itself, which the caller keeps changing). */
    public static BaseAdapter createAdapter(Context context, ArrayList<TopicItem> topics) {
        // The kind is fixed when the adapter is made. A later network change does not swap it; a
        // new adapter must be created to get the other kind.
        return NetworkUtils.isWifi(context) ? new TopicWifiItemAdapter(context, topics)
                : new Topic2GItemAdapter(context, topics);
    }

    /** Rows of a search's results. */
    public static BaseAdapter create(Context context) {
        return NetworkUtils.isWifi(context) ? new TopicSearchWifiAdapter(context) : new TopicSearch2GAdapter(context);
    }
}
