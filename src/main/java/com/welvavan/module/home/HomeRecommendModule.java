package com.welvavan.module.home;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.topic.BbsTopic;

/** The server's choice of the home screen's first page: recommended resources or selected topics. */
public class HomeRecommendModule {
    private static final HomeRecommendModule instance = new HomeRecommendModule();

    public static HomeRecommendModule getInstance() {
        return instance;
    }

    /** ModuleEvents 784 (ResourceInfo resourceInfo, BbsTopic topicInfo): the one recommended, the other null. */
    public void requestRecommend(int start, int count) {
        final HttpRequest request = HttpManager.getInstance().url("/home/recommend")
                .param("start", start).param("count", count).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                Recommend reply = body == null ? null : JsonHelper.fromJson(body, Recommend.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 784,
                        succ ? reply.resource : null, succ ? reply.topic : null);
            }
        });
    }

    /** A page of a category's selected topics: ModuleEvents 9617 (boolean succ, int categoryId, String start, boolean hasTopics, BbsTopic topics). */
    public void requestSelection(final int categoryId, final String start, int count) {
        final HttpRequest request = HttpManager.getInstance().url("/home/selection")
                .param("cat_id", categoryId).param("start", start).param("count", count).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                BbsTopic topics = body == null ? null : JsonHelper.fromJson(body, BbsTopic.class);
                boolean succ = topics != null && topics.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9617, succ, categoryId, start,
                        succ && !topics.posts.isEmpty(), succ ? topics : null);
            }
        });
    }

    private static class Recommend extends SimpleBaseInfo {
        ResourceInfo resource;
        BbsTopic topic;
    }
}
