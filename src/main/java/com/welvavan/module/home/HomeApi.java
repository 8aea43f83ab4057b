/*
 * Issues the resource screen's list and subscription requests. Each builds its request on the
 * caller's thread, runs it through HomeRecommendModule.fetch on the AsyncExecutor and posts the
 * parsed reply as a UI-thread event. Calls share no state, so every event echoes the arguments a
 * listener needs to place the reply.
 */
package com.welvavan.module.home;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.game.ResourceSubscribeList;

/** Requests of the resource screens: category lists and the user's subscriptions. */
public class HomeApi {
    private static final HomeApi instance = new HomeApi();

    public static HomeApi getInstance() {
        return instance;
    }

    /**
     * A page of a category's resources, order 1 newest first, 2 most downloaded first:
     * ModuleEvents 587 (ResourceListInfo, null when the request failed; catId, typeId, order as asked).
     */
    public void requestResourceList(final int catId, final int typeId, final int order, int start, int count) {
        // start and count page the list; unlike catId, typeId and order, they are not echoed in
        // the event.
        final HttpRequest request = HttpManager.getInstance().url("/resource/list").param("cat_id", catId)
                .param("type_id", typeId).param("order", order).param("start", start).param("count", count).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Null when the server was not reached. A parsed reply may still hold a status
                // other than 1, so listeners check isSucc.
                ResourceListInfo info = HomeRecommendModule.fetch(request, ResourceListInfo.class);
                // Echoing the filter lets a listener drop a late reply for a category or order it
                // no longer shows.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 587, info, catId, typeId, order);
            }
        });
    }

    /** A page of the user's subscriptions: ModuleEvents 1809 (boolean success, ResourceSubscribeList, int start asked). */
    public void requestSubscribeList(final int start) {
        final HttpRequest request = HttpManager.getInstance().url("/resource/subscribe/list").param("start", start).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResourceSubscribeList info = HomeRecommendModule.fetch(request, ResourceSubscribeList.class);
                // start is echoed so the listener can tell which page the reply fills.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1809, info != null && info.isSucc(), info, start);
            }
        });
    }

    /** Subscribes (ModuleEvents 1811) or unsubscribes (1812) the resource: (boolean success, SimpleBaseInfo, long appId). */
    public void requestSubscribe(final long appId, boolean subscribe) {
        // Chosen before the request so the background task knows which event to send.
        final int event = subscribe ? 1811 : 1812;
        final HttpRequest request = HttpManager.getInstance().url(subscribe ? "/resource/subscribe" : "/resource/unsubscribe")
                .param("app_id", appId).post().build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleBaseInfo info = HomeRecommendModule.fetch(request, SimpleBaseInfo.class);
                // appId is echoed so the listener can update the right entry.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, event, info != null && info.isSucc(), info, appId);
            }
        });
    }
}
