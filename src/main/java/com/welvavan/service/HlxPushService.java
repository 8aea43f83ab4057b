/*
 * Started service that polls on its Handler every ten minutes. Each tick, when a user is signed
 * in, it reloads unread counts and fetches pending pushes, then schedules the next tick.
 * fetchPushes runs the HTTP request on AsyncExecutor and posts the parsed pushes back to the
 * handler, where showPush sends each to NotificationHelper by its type string. onStartCommand
 * resets the schedule and fetches once; onDestroy cancels it.
 */
package com.welvavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welvavan.HTApplication;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.PushInfo;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;

/**
 * Keeps the signed-in user's unread counts fresh while the app runs: asks the server now and then. Pushes
 * arrive here too: the user's pending pushes are fetched when the service starts and with each poll, and each
 * is shown as the notification of its kind.
 */
public class HlxPushService extends Service {
    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms.
     */
    private static final long INTERVAL_MS = 10 * 60 * 1000L;

    /**
     * Bound to the thread that builds the service, the main thread, so poll and the push display
     * run there.
     */
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (UserManager.getInstance().isLogin()) {
                HTApplication.reloadMsgCount();
                fetchPushes();
            }
            // Rescheduled whether or not a user is signed in, so polling picks up a later login by
            // itself.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, HlxPushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, HlxPushService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first leaves one pending poll even when startService is called repeatedly; the
        // first poll comes a full interval later, and the fetch below covers the start.
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, INTERVAL_MS);
        if (UserManager.getInstance().isLogin()) {
            fetchPushes();
        }
        // START_STICKY has the system recreate the service after it is killed; onStartCommand then
        // runs with a null intent, which is not read here.
        return START_STICKY;
    }

    private void fetchPushes() {
        // The request is built on the calling thread; only fetch runs on the executor.
        final HttpRequest request = HttpManager.getInstance().url("/push/pending").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body, a null parse result or a reply that is not isSucc ends the round
                // with nothing shown.
                final PushInfo info = body == null ? null : JsonHelper.fromJson(body, PushInfo.class);
                if (info == null || !info.isSucc()) {
                    return;
                }
                // Notifications are shown on the handler's thread, one per push in list order.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PushInfo.Push push : info.pushes) {
                            showPush(push);
                        }
                    }
                });
            }
        });
    }

    private static void showPush(PushInfo.Push push) {
        NotificationHelper helper = NotificationHelper.getInstance();
        // Constant-first equals lets a null type fall through; types other than these five are
        // ignored.
        if ("message".equals(push.type)) {
            helper.showMessageNotification(push.title, push.content, push.counts, true, true);
        } else if ("game".equals(push.type)) {
            helper.showResourceNotification(push.title, push.content, push.id, push.model);
        } else if ("topic".equals(push.type)) {
            helper.showTopicNotification(push.title, push.content, push.id, push.model);
        } else if ("news".equals(push.type)) {
            helper.showNewsNotification(push.title, push.content, push.id, push.model);
        } else if ("action".equals(push.type)) {
            // This notification takes an int id, so push.id is narrowed to int.
            helper.showActionNotification(push.title, push.content, (int) push.id, push.model);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending poll so it stops rescheduling; a fetch already on the executor can
        // still post its pushes afterwards.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
