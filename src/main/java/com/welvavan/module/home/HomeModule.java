/*
 * Fetches the home screen's server settings, each through its own static method, off the UI
 * thread. Every method fetches on the AsyncExecutor and posts one UI-thread event, except
 * fetchRedPoint, which posts only when the reply succeeds. The guide and the virus tip are parsed
 * first as SimpleBaseInfo, and parsed again into their payload class only when the status is 1.
 */
package com.welvavan.module.home;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** The home screen's settings from the server. */
public class HomeModule {
    /** The notification guide: ModuleEvents 1794 (boolean success, OpenNotifyGuide info). */
    public static void fetchNotifyConfig() {
        final HttpRequest request = HttpManager.getInstance().url("/home/notify-guide").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body short-circuits before any parsing, so the guide is reported as
                // failed with a null payload.
                boolean succ = body != null && JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc();
                // The same body is parsed again, this time as the guide, and only on success.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1794, succ,
                        succ ? JsonHelper.fromJson(body, OpenNotifyGuide.class) : null);
            }
        });
    }

    /** The lock-screen switch: ModuleEvents 1799 (boolean status, LockScreenUpdateCheck info). */
    public static void fetchLockScreenCheck() {
        final HttpRequest request = HttpManager.getInstance().url("/home/lockscreen").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                LockScreenUpdateCheck info = body == null ? null : JsonHelper.fromJson(body, LockScreenUpdateCheck.class);
                // The flag is true whenever a reply came and parsed to a non-null object; no
                // isSucc test is made here.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1799, info != null, info);
            }
        });
    }

    /** Whether the discovery page has news: ModuleEvents 1543 (boolean newThemes, boolean newActions). */
    public static void fetchRedPoint() {
        final HttpRequest request = HttpManager.getInstance().url("/home/red-point").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                RedPoint point = body == null ? null : JsonHelper.fromJson(body, RedPoint.class);
                // On failure no event is sent at all, so a listener hears nothing and must not
                // wait for a reply.
                if (point != null && point.isSucc()) {
                    // Each flag is on only for the value 1; 0 or any other number leaves that
                    // point off.
                    EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1543, point.theme == 1, point.action == 1);
                }
            }
        });
    }

    /** The tip about virus warnings on game packages: ModuleEvents 1540 (boolean success, HintVirus). */
    public static void requestHintVirus() {
        final HttpRequest request = HttpManager.getInstance().url("/home/hint-virus").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // The same two-step parse as the notification guide: the status first, then the
                // tip only on success.
                boolean succ = body != null && JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1540, succ,
                        succ ? JsonHelper.fromJson(body, HintVirus.class) : null);
            }
        });
    }

    /**
     * Private reply shape holding the two news flags beside the status head.
     */
    private static class RedPoint extends SimpleBaseInfo {
        int theme;
        int action;
    }
}
