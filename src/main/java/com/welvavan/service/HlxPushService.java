package com.welvavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welvavan.HTApplication;
import com.welvavan.data.UserManager;

/** Keeps the signed-in user's unread counts fresh while the app runs: asks the server now and then. */
public class HlxPushService extends Service {
    private static final long INTERVAL_MS = 10 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (UserManager.getInstance().isLogin()) {
                HTApplication.reloadMsgCount();
            }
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
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, INTERVAL_MS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
