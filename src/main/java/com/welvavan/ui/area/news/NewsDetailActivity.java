/*
 * Shows one news item by asking NewsModule for it and waiting for the reply through
 * EventNotifyCenter. The callback is registered in onCreate before the request, answers on message
 * 1033, and is removed in onDestroy. newsId links each reply to this screen.
 */
package com.welvavan.ui.area.news;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.news.News;
import com.welvavan.module.news.NewsModule;
import com.welvavan.ui.base.HTBaseActivity;

/** A news item (extra "NEWS_ID"): its title and text. */
public class NewsDetailActivity extends HTBaseActivity {
    /**
     * Set from the intent before the request goes out; the callback compares every reply against
     * it.
     */
    private long newsId;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1033)
        public void onRecvNewsDetail(boolean succ, long id, News news) {
            // Replies carrying another id are dropped, so another screen's request cannot
            // overwrite this page.
            if (id != newsId) {
                return;
            }
            // A failed reply and a successful one with no news both end in a toast, and the title
            // keeps its default text.
            if (!succ || news == null) {
                AppHelper.showToast(NewsDetailActivity.this, getString(R.string.news_load_failed));
                return;
            }
            setTitleText(news.title);
            ((TextView) findViewById(R.id.tv_content)).setText(news.content);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.news_detail_title));
        newsId = getIntent().getLongExtra("NEWS_ID", 0);
        // Registered before the request so that a reply, even an immediate one, finds the handler
        // in place.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        NewsModule.requestNewsDetail(newsId);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no later reply reaches the finished activity.
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }
}
