/*
 * Runs the home and resource-tab requests. Every public method builds its request on the caller's
 * thread, fetches it on the AsyncExecutor and posts the parsed result as a UI-thread event. The
 * static fetch helper turns a body into a reply object and is shared with HomeApi. All paging
 * calls funnel into requestResourceList, so they share event 533, and the singleton keeps no state
 * between calls.
 */
package com.welvavan.module.home;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.GiftsInfo;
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
                // A null body means the server was not reached, and the reply stays null.
                Recommend reply = body == null ? null : JsonHelper.fromJson(body, Recommend.class);
                boolean succ = reply != null && reply.isSucc();
                // Both payloads go out null on failure; on success, whatever the reply holds in
                // each field is passed on, so the listener tests which one is non-null.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 784,
                        succ ? reply.resource : null, succ ? reply.topic : null);
            }
        });
    }

    /** A page of a category's selected topics: ModuleEvents 9617 (boolean succ, int categoryId, String start, boolean hasTopics, BbsTopic topics). */
    public void requestSelection(final int categoryId, final String start, int count) {
        // start is a string cursor here, unlike the int offsets of the resource lists.
        final HttpRequest request = HttpManager.getInstance().url("/home/selection")
                .param("cat_id", categoryId).param("start", start).param("count", count).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                BbsTopic topics = body == null ? null : JsonHelper.fromJson(body, BbsTopic.class);
                boolean succ = topics != null && topics.isSucc();
                // categoryId and start are echoed so the listener can match the page to its tab
                // and position. hasTopics is false both on failure and for an empty posts list.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9617, succ, categoryId, start,
                        succ && !topics.posts.isEmpty(), succ ? topics : null);
            }
        });
    }

    /** The first page of recommended resources: ModuleEvents 533 (boolean success, ResourceInfo page). */
    public void requestRecommendList() {
        // A fixed first page: offset 0, 20 entries.
        requestResourceList(0, 20);
    }

    /** ModuleEvents 533 (boolean success, ResourceInfo page); the page's start is the next page's offset. */
    public void requestResourceList(int start, int count) {
        final HttpRequest request = HttpManager.getInstance().url("/home/resources")
                .param("start", start).param("count", count).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Null when the server was unreachable; a reply with a status other than 1 is
                // passed on too, with success false.
                ResourceInfo info = fetch(request, ResourceInfo.class);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 533, info != null && info.isSucc(), info);
            }
        });
    }

    /** Page number page (from 0) of the recommended resources, as {@link #requestResourceList}. */
    public void requestResourceListByPage(int page, int count) {
        // Converts a page number to an offset: page 2 with count 20 asks from offset 40. The
        // product is int arithmetic, so a very large page times count overflows.
        requestResourceList(page * count, count);
    }

    /**
     * The header of the resource tab, its slides and buttons: ModuleEvents 579 (TabSlideInfo) and 769
     * (TabBtnInfo), each null when the request failed.
     */
    public void requestGameMenu() {
        final HttpRequest request = HttpManager.getInstance().url("/home/game-menu").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // One request feeds two events: the same body is parsed once as slides and once as
                // buttons.
                String body = request.fetch();
                // Slides are posted first, then buttons. No status test is made, so only a missing
                // body gives null.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 579,
                        body == null ? null : JsonHelper.fromJson(body, TabSlideInfo.class));
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 769,
                        body == null ? null : JsonHelper.fromJson(body, TabBtnInfo.class));
            }
        });
    }

    /** The header's buttons: ModuleEvents 769 (TabBtnInfo, null when the request failed). */
    public void requestTabBtnInfo() {
        // A separate endpoint that posts on the same event 769 as requestGameMenu, so a listener
        // of 769 receives buttons from both paths.
        final HttpRequest request = HttpManager.getInstance().url("/home/tab-buttons").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 769, fetch(request, TabBtnInfo.class));
            }
        });
    }

    /** Game news: ModuleEvents 1034 (boolean success, NewsGameInfo). */
    public void requestNewsGame() {
        final HttpRequest request = HttpManager.getInstance().url("/home/news-game").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NewsGameInfo info = fetch(request, NewsGameInfo.class);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1034, info != null && info.isSucc(), info);
            }
        });
    }

    /** A game's gift packages: ModuleEvents 556 (boolean success, GiftsInfo, String message of a failure). */
    public void requestGiftInfo(long gameId) {
        final HttpRequest request = HttpManager.getInstance().url("/game/gifts").param("app_id", gameId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GiftsInfo info = fetch(request, GiftsInfo.class);
                boolean succ = info != null && info.isSucc();
                // The third argument is null on success, a fixed text when the server was
                // unreachable, and the server's msg when it refused.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 556, succ, info,
                        succ ? null : info == null ? "网络错误，请稍后重试" : info.msg);
            }
        });
    }

    /** Claims a code of the gift package for the logged-in user: ModuleEvents 557 (boolean success, String code). */
    public void requestGiftCode(long giftId) {
        final HttpRequest request = HttpManager.getInstance().url("/game/gift/claim").param("gift_id", giftId)
                .post().build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Parsed into the private GiftCode shape; the code is passed on only on success
                // and is null otherwise.
                GiftCode reply = fetch(request, GiftCode.class);
                boolean succ = reply != null && reply.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 557, succ, succ ? reply.giftcode : null);
            }
        });
    }

    /** The reply mapped onto its class; null when the server could not be reached. */
    static <T> T fetch(HttpRequest request, Class<T> type) {
        // Runs the request synchronously on the calling thread; every caller shown invokes it
        // inside an AsyncExecutor task.
        String body = request.fetch();
        // The status is not inspected here, so callers judge success themselves.
        return body == null ? null : JsonHelper.fromJson(body, type);
    }

    /**
     * Private reply shape for a claimed code.
     */
    private static class GiftCode extends SimpleBaseInfo {
        String giftcode;
    }

    /**
     * Private reply shape that carries both payloads of the recommend call.
     */
    private static class Recommend extends SimpleBaseInfo {
        ResourceInfo resource;
        BbsTopic topic;
    }
}
