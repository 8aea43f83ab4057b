/*
 * Fetches a game's page off the UI thread and posts the parsed GameDetail back as an event. The
 * class has no state, only a static method.
 */
package com.welvavan.module.area;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;

/** A game's area: its page on the server. */
public class AreaModule {
    /** The game's page: ModuleEvents 532 (boolean succ, GameDetail detail). */
    public static void requestGameDetail(long appId) {
        final HttpRequest request = HttpManager.getInstance().url("/game/detail").param("app_id", appId).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // Parsed once into GameDetail, whose SimpleBaseInfo head supplies the status.
                GameDetail detail = body == null ? null : JsonHelper.fromJson(body, GameDetail.class);
                boolean succ = detail != null && detail.isSucc();
                // A reply whose status is not 1 is reported the same way as an unreachable server:
                // false and a null detail.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 532, succ, succ ? detail : null);
            }
        });
    }
}
