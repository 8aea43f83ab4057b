/*
 * StreamCore starts the service with startService and stops it with stopService. onStartCommand
 * returns START_STICKY, so the system recreates the service if its process is killed. onCreate
 * registers a package-added receiver and onDestroy unregisters it, so installs are seen only while
 * the service lives. Clients in the same process reach the instance through
 * DownloadServiceConnection, which binds with BIND_AUTO_CREATE and unwraps the LocalBinder.
 */
package com.welvavan.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ResDbInfo;

/**
 * Keeps the app's process running while downloads run: the download core starts it when the first
 * order starts and stops it when the last one ends. While it runs it reports the installs of
 * downloaded games (OrderEvents 272).
 */
public class StickyDownloadService extends Service {
    private final IBinder binder = new LocalBinder();

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: URI; with no data it
            // stays null and matches no entry.
            Uri data = intent.getData();
            String packageName = data == null ? null : data.getSchemeSpecificPart();
            // Every entry of the install list whose package name matches gets its own 272 event,
            // so duplicates in the list post more than once.
            for (ResDbInfo info : ResourceDbManager.getInstance().getInstallList()) {
                if (info.packname != null && info.packname.equals(packageName)) {
                    EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 272, info);
                }
            }
        }
    };

    /**
     * Returned from onBind; getService hands callers the running instance itself, so the binder is
     * only useful inside the app's own process.
     */
    private class LocalBinder extends Binder {
        StickyDownloadService getService() {
            return StickyDownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; a repeated start only keeps the service started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Binds to the service and tells the listener when it is connected or lost. */
    public static class DownloadServiceConnection implements ServiceConnection {
        public interface Listener {
            void onServiceConnected(StickyDownloadService service);

            void onDisconnected();
        }

        private final Context context;
        private final Listener listener;

        public DownloadServiceConnection(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The outcome arrives later through the callbacks below; BIND_AUTO_CREATE creates the
         * service if it is not running.
         */
        public void connect() {
            context.bindService(new Intent(context, StickyDownloadService.class), this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Robolectric connects without creating the service, with no binder.
            listener.onServiceConnected(service instanceof LocalBinder ? ((LocalBinder) service).getService() : null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; the binding stays, and the listener can
            // be connected again later.
            listener.onDisconnected();
        }
    }
}
