/*
 * Fetches one news item on AsyncExecutor's worker thread and reports it to the UI thread as an
 * EventNotifyCenter event. The item is unwrapped from its reply envelope first.
 */
package com.welvavan.module.news;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** News from the server. */
public class NewsModule {
    /** A news item: ModuleEvents 1033 (boolean succ, long newsId, News news). */
    public static void requestNewsDetail(final long newsId) {
        final HttpRequest request = HttpManager.getInstance().url("/news/detail").param("news_id", newsId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null body means no reply arrived; both that case and a parsed failure give
                // succ false and a null news in the event.
                String body = request.fetch();
                NewsDetail reply = body == null ? null : JsonHelper.fromJson(body, NewsDetail.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1033, succ, newsId, succ ? reply.news : null);
            }
        });
    }

    /**
     * Reply envelope: the success flag comes from SimpleBaseInfo and the item comes from its news
     * field.
     */
    private static class NewsDetail extends SimpleBaseInfo {
        News news;
    }
}
