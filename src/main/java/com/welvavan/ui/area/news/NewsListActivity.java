/*
 * Loads the first page of news on a background thread and appends it on the UI thread. The adapter
 * is given the same ArrayList, so changing that list and then calling notifyDataSetChanged is how
 * rows appear. A missing or failed response shows an error instead.
 */
package com.welvavan.ui.area.news;

import android.os.Bundle;
import android.widget.ListView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.home.NewsGameInfo;
import com.welvavan.module.news.News;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.news.NewsWifiItemAdapter;

import java.util.ArrayList;

/** The news, each in the row its cover calls for; a tap opens the news. */
public class NewsListActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        setTitleText(getString(R.string.resource_news_title));
        // Shared with the adapter and changed only on the UI thread below.
        final ArrayList<News> news = new ArrayList<>();
        final NewsWifiItemAdapter adapter = new NewsWifiItemAdapter(this, news);
        ((ListView) findViewById(R.id.page_list)).setAdapter(adapter);
        // Only one page is requested, from 0 with 20 items; nothing here loads more.
        final HttpRequest request = HttpManager.getInstance().url("/news/list").param("start", 0).param("count", 20).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                final NewsGameInfo page = body == null ? null : JsonHelper.fromJson(body, NewsGameInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null body leaves page null and lands here as well.
                        if (page == null || !page.isSucc()) {
                            AppHelper.showErrorInfo(NewsListActivity.this, page);
                        } else {
                            news.addAll(page.list);
                            // Needed after addAll, or the ListView keeps drawing the old, empty
                            // list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
