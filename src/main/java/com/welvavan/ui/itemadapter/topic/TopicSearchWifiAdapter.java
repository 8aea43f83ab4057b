/*
 * The search adapter with the first-picture cell turned on through the protected constructor.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;

/** The topics a search found, with their first pictures (on Wi-Fi). */
public class TopicSearchWifiAdapter extends TopicSearch2GAdapter {
    public TopicSearchWifiAdapter(Context context) {
        super(context, true);
    }
}
