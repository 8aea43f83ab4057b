/*
 * Sends the account appeal form to the server in the background and reports the outcome as a
 * UI-thread event. The singleton keeps no state between calls.
 */
package com.welvavan.module.feedback;

import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** What users send the site's staff. */
public class FeedbackModule {
    private static final FeedbackModule instance = new FeedbackModule();

    public static FeedbackModule getInstance() {
        return instance;
    }

    /**
     * An appeal for an account: its nick, the owner's job and city, when it was registered ("yyyy-MM") and why.
     * ModuleEvents 1797 (boolean succ, SimpleBaseInfo info).
     */
    public void requestUserAppeal(String nick, String job, String city, String registerTime, String reason) {
        // Built on the calling thread with all five fields as POST parameters; no field is checked
        // here.
        final HttpRequest request = HttpManager.getInstance().url("/feedback/appeal").post().param("nick", nick)
                .param("job", job).param("city", city).param("registerTime", registerTime).param("reason", reason)
                .build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // fetch runs on the executor's thread; a null body means the server was not
                // reached.
                String body = request.fetch();
                SimpleBaseInfo info = body == null ? null : JsonHelper.fromJson(body, SimpleBaseInfo.class);
                // info is passed along even when it reports failure, so the listener can show its
                // msg; it is null only when no reply came.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1797, info != null && info.isSucc(), info);
            }
        });
    }
}
