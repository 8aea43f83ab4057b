package com.welvavan.module.topic;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** The forum's requests; each reply is told by a ModuleEvents event. */
public class TopicRequestManager {
    private static final TopicRequestManager instance = new TopicRequestManager();

    public static TopicRequestManager getInstance() {
        return instance;
    }

    /** A topic: ModuleEvents 602 (boolean succ, long postId, TopicItem topic). */
    public void requestTopicDetail(final long postId) {
        final HttpRequest request = HttpManager.getInstance().url("/topic/detail").param("post_id", postId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                TopicDetail reply = body == null ? null : JsonHelper.fromJson(body, TopicDetail.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 602, succ, postId, succ ? reply.post : null);
            }
        });
    }

    private static class TopicDetail extends SimpleBaseInfo {
        TopicItem post;
    }
}
