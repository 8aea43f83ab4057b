/*
 * Fills the inherited newsList with adverts first, then news, for the base class's row rendering.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;

import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/** Game news with the adverts above it, in the rows of the news list. */
public class NewsGameAdvAdapter extends NewsWifiItemAdapter {
    public NewsGameAdvAdapter(Context context) {
        super(context, new ArrayList<News>());
    }

    public void setData(List<News> adverts, List<News> list, boolean clear) {
        if (clear) {
            newsList.clear();
        }
        // Adverts go in only when the list starts fresh, so a later page does not repeat them. For
        // example, setData(ads, page2, false) on a filled list adds only page2.
        if (adverts != null && (clear || newsList.isEmpty())) {
            newsList.addAll(adverts);
        }
        if (list != null) {
            newsList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
