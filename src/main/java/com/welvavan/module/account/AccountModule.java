/*
 * Each call builds its request on the caller's thread, fetches it on the AsyncExecutor and answers
 * through an event posted to the UI thread. Callers therefore listen for the event number instead
 * of waiting on a return value.
 */
package com.welvavan.module.account;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.theme.ThemeInfo;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** The logged-in account against the server: keeps the session fresh and fetches the account's settings. */
public class AccountModule {
    private static final AccountModule instance = new AccountModule();

    public static AccountModule getInstance() {
        return instance;
    }

    /**
     * Checks the session with the server and takes the user's current details. Answers ModuleEvents 779
     * (boolean success, SimpleBaseInfo info, long uid, String token): info is the server's refusal when it no
     * longer accepts the token, null when the server could not be reached.
     */
    public void refreshAccount(final String token, final long uid) {
        final HttpRequest request = HttpManager.getInstance().url("/account/refresh").post()
                .param("token", token).param("uid", uid).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null body means the server was not reached; info then stays null and the event
                // reports failure.
                String body = request.fetch();
                SimpleBaseInfo info = body == null ? null : JsonHelper.fromJson(body, SimpleBaseInfo.class);
                // The uid check skips the save when another user became current while the request
                // was in flight, so one account's details are not saved over another's.
                if (info != null && info.isSucc() && UserManager.getInstance().getUserid() == uid) {
                    // The same body is parsed a second time, this time as the full user record.
                    UserManager.getInstance().saveUser(JsonHelper.fromJson(body, LoginUserInfo.class));
                }
                // Sent in every case, failure included. uid and token are echoed so the listener
                // knows which session the answer is about.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 779,
                        info != null && info.isSucc(), info, uid, token);
            }
        });
    }

    /** Fetches the account's settings: answers ModuleEvents 780 (boolean succ, ThemeInfo info), the dressed theme. */
    public void syncAccount() {
        final HttpRequest request = HttpManager.getInstance().url("/account/sync").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // Success needs both a body and status 1; only then is the body parsed a second
                // time into the theme.
                boolean succ = body != null && JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 780, succ,
                        succ ? JsonHelper.fromJson(body, ThemeInfo.class) : null);
            }
        });
    }
}
