/*
 * submit registers one Task per primary URL in tasks and runs it on the IO executor; later orders
 * for the same URL only add an OrderDataSource to that task. The task writes target.tmp, renames
 * it to the target and unpacks HPK archives. It then finishes the OrderState, calls end and hands
 * the file or error to every source before posting the closing event. end removes the task under
 * the instance lock, cancels the notification and stops StickyDownloadService when no task is
 * left; submit starts that service for the first task.
 */
package com.welvavan.controller.stream.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvavan.HTApplication;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.StickyDownloadService;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.cache.DownloadRecordCache;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.exception.BaseError;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.executors.Executors;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs download orders on the IO executor: fetches the primary link over HTTP into the order's
 * file (continuing a partial ".tmp" file where the server allows), unpacks HPK packages, records the
 * finished file by URL and posts the OrderEvents. Orders for a URL that is already downloading join
 * that download.
 */
public class StreamCore {
    private static final String TAG = "StreamCore";
    private static final StreamCore instance = new StreamCore();

    /**
     * Running tasks by primary URL, guarded by the instance lock; a task stays here until end
     * removes it.
     */
    private final Map<String, Task> tasks = new HashMap<>();
    /**
     * Last error per URL; set by a failed task, cleared by submit and cancel.
     */
    private final Map<String, BaseError> failures = new HashMap<>();

    public static StreamCore getInstance() {
        return instance;
    }

    /** Starts the order, or joins the running download of its URL. The result is the finished file. */
    public DataSource<File> submit(Order order) {
        String url = order.getPrimaryLink().getUrl();
        OrderDataSource source = new OrderDataSource();
        Task task;
        boolean start;
        boolean first;
        // Lookup, insert and source registration share one lock, so two submits of the same URL
        // cannot both start a task.
        synchronized (this) {
            task = tasks.get(url);
            start = task == null;
            // Read before inserting: true when nothing runs, so this submit is the one that starts
            // the service.
            first = tasks.isEmpty();
            if (start) {
                task = new Task(order);
                tasks.put(url, task);
                failures.remove(url);
            }
            // A joining order only adds its source; the task keeps the first order, so the joining
            // order's file, type and notification are not used.
            task.sources.add(source);
        }
        if (start) {
            if (first) {
                Context context = AppFramework.getInstance().getAppContext();
                context.startService(new Intent(context, StickyDownloadService.class));
            }
            Executors.getIoExecutor().execute(task);
        }
        return source;
    }

    public synchronized boolean isRunning(String url) {
        return tasks.containsKey(url);
    }

    public synchronized boolean isUnzipping(String url) {
        Task task = tasks.get(url);
        return task != null && task.unzipping;
    }

    /** The error of the URL's last download when it failed, until it is submitted again. */
    public synchronized BaseError getFailure(String url) {
        return failures.get(url);
    }

    /** Stops the URL's download; its orders end as cancelled. */
    void cancel(String url) {
        Task task;
        synchronized (this) {
            // Cleared even when nothing runs, so a cancel also forgets the last error.
            failures.remove(url);
            task = tasks.get(url);
            if (task == null) {
                return;
            }
            // The worker sees the volatile flag at its next check and returns without finishing
            // the state or delivering a result.
            task.cancelled = true;
        }
        // end runs before the sources are closed, so the URL is already free by the time the
        // sources close.
        end(task);
        for (OrderDataSource source : task.sources()) {
            source.close();
        }
        post(517, url);
    }

    private void end(Task task) {
        boolean last;
        synchronized (this) {
            // Ignores a task that is no longer the one registered for its URL, so a second end, or
            // a stale task, changes nothing.
            if (tasks.get(task.url) != task) {
                return;
            }
            tasks.remove(task.url);
            last = tasks.isEmpty();
        }
        Context context = AppFramework.getInstance().getAppContext();
        if (task.order.getNotification() != null) {
            notificationManager().cancel(task.url.hashCode());
        }
        if (last) {
            // Stopped only when the last task ends, matching the start in submit for the first
            // one.
            context.stopService(new Intent(context, StickyDownloadService.class));
        }
    }

    private static void post(int event, Object... args) {
        EventNotifyCenter.notifyEventUiThread(OrderEvents.class, event, args);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) AppFramework.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Re-declares the protected setters in this package so Task can call them; each only forwards
     * to DataSource.
     */
    private static class OrderDataSource extends DataSource<File> {
        @Override
        protected boolean setProgress() {
            return super.setProgress();
        }

        @Override
        protected boolean setResult(File value) {
            return super.setResult(value);
        }

        @Override
        protected boolean setFailure(Throwable cause) {
            return super.setFailure(cause);
        }
    }

    /**
     * One download of one URL, shared by every order submitted for it while it runs.
     */
    private class Task implements Runnable {
        final Order order;
        final Link link;
        final String url;
        final List<OrderDataSource> sources = new ArrayList<>();
        /**
         * Set by cancel on another thread; volatile so the worker's checks see it.
         */
        volatile boolean cancelled;
        volatile boolean unzipping;

        Task(Order order) {
            this.order = order;
            this.link = order.getPrimaryLink();
            this.url = link.getUrl();
        }

        @Override
        public void run() {
            File result;
            // Events of one run: 256, then 263 once the file is in place, and for HPK 260, 261 per
            // unpacked file and 262; a successful run ends with 518, a failed one with 515,
            // preceded by 273 for unpack errors.
            try {
                post(256, url);
                File file = download();
                // Null means cancelled; cancel has already ended the task and posted 517, so
                // nothing more is done.
                if (file == null) {
                    return;
                }
                post(263, url);
                result = file;
                if (order.getFileType() == FileType.HPK) {
                    unzipping = true;
                    post(260, url);
                    result = unzip(file);
                    if (result == null) {
                        return;
                    }
                    post(262, url);
                }
            } catch (BaseError e) {
                // An error raised after a cancel is dropped, since cancel already reported the
                // end.
                if (cancelled) {
                    return;
                }
                Logger.e(TAG, "order %s failed: %s", url, e);
                // Stored before the sources fail, so getFailure already returns the error when
                // they hear of it.
                synchronized (StreamCore.this) {
                    failures.put(url, e);
                }
                OrderStateManager.getInstance().getState(order).finish(OrderState.Status.FAILED, e.getErrorCode());
                end(this);
                for (OrderDataSource source : sources()) {
                    source.setFailure(e);
                }
                if (BaseError.isUnzipError(e.getErrorCode())) {
                    post(273, url, e);
                }
                post(515, url);
                return;
            }
            if (cancelled) {
                return;
            }
            // For HPK the recorded folder is the APK's own folder inside the unpacked tree;
            // otherwise it is the order's folder.
            String dir = order.getFileType() == FileType.HPK ? result.getParent() : order.getDir();
            DownloadRecordCache.getInstance().addRecord(url, new DownloadRecord(dir, result.getName()));
            // The state is finished and the task ended before the sources get the file, so the
            // task is no longer registered when they do.
            OrderStateManager.getInstance().getState(order).finish(OrderState.Status.SUCCESS, 0);
            end(this);
            for (OrderDataSource source : sources()) {
                source.setResult(result);
            }
            post(518, url);
        }

        private List<OrderDataSource> sources() {
            synchronized (StreamCore.this) {
                // A copy, so the sources are called outside the lock while submit may still add to
                // the list.
                return new ArrayList<>(sources);
            }
        }

        /** The finished file, or null when cancelled. */
        private File download() throws BaseError {
            // target.tmp holds the partial bytes between attempts; its length decides whether a
            // range is asked for.
            File target = order.getFile();
            File tmp = new File(target.getPath() + ".tmp");
            target.getParentFile().mkdirs();
            // 0 when no partial file exists, so a fresh download sends no Range header.
            long done = tmp.length();
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                int code;
                long length;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // With 1000 bytes on disk the request carries Range: bytes=1000-.
                    if (done > 0) {
                        connection.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    code = connection.getResponseCode();
                    // -1 when the server gives no length; for a 206 reply it counts only the
                    // remaining bytes.
                    length = connection.getContentLength();
                    // Any other status leaves in null and ends in DOWNLOAD_FAILED below, with the
                    // partial file deleted so the next try starts from zero.
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                        in = connection.getInputStream();
                    }
                } catch (IOException e) {
                    // Connection and response failures count as INTERRUPTED and keep the .tmp file
                    // for a later range request.
                    throw new BaseError(BaseError.INTERRUPTED, "cannot connect to " + url, e);
                }
                if (in == null) {
                    tmp.delete();
                    throw new BaseError(BaseError.DOWNLOAD_FAILED, "HTTP " + code + " for " + url, null);
                }
                // A 200 reply carries the whole file despite the range, so the kept bytes are
                // dropped and the file is rewritten.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                // With 1000 bytes kept and a 206 length of 4000, total is 5000; -1 when the length
                // is unknown.
                long total = length < 0 ? -1 : done + length;
                try {
                    // Appends only when continuing a partial file; otherwise the .tmp file is
                    // truncated.
                    out = new FileOutputStream(tmp, done > 0);
                } catch (IOException e) {
                    throw new BaseError(BaseError.DOWNLOAD_FAILED, "cannot write " + tmp, e);
                }
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                long sinceProgress = 0;
                while (true) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (IOException e) {
                        throw new BaseError(BaseError.INTERRUPTED, "download of " + url + " broke off", e);
                    }
                    if (n < 0) {
                        break;
                    }
                    // Checked after each read, so a cancel waits for at most one read, whose bytes
                    // are not written.
                    if (cancelled) {
                        return null;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new BaseError(BaseError.DOWNLOAD_FAILED, "cannot write " + tmp, e);
                    }
                    done += n;
                    sinceProgress += n;
                    OrderStateManager.getInstance().getState(order).getByteCount(link).add(n);
                    // 2500 of 5000 bytes gives 50; -1 when the total is unknown or zero.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // With a known size, progress is reported on each whole-percent change, so the
                    // first chunk always reports; with no known size, it is reported after every
                    // 256 KiB instead.
                    if (percent != lastPercent || (total <= 0 && sinceProgress >= 256 * 1024)) {
                        lastPercent = percent;
                        sinceProgress = 0;
                        progress(percent);
                    }
                }
                // A stream that ends short is INTERRUPTED; the .tmp file keeps what arrived, so a
                // later submit can resume.
                if (total >= 0 && done < total) {
                    throw new BaseError(BaseError.INTERRUPTED, "download of " + url + " ended early", null);
                }
            } finally {
                close(in);
                close(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A cancel after the stream ended still skips the rename, leaving the complete .tmp
            // file.
            if (cancelled) {
                return null;
            }
            // The old target is deleted first, as File.renameTo need not replace an existing file.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new BaseError(BaseError.DOWNLOAD_FAILED, "cannot move " + tmp + " to " + target, null);
            }
            return target;
        }

        private void progress(int percent) {
            for (OrderDataSource source : sources()) {
                source.setProgress();
            }
            OrderNotification notification = order.getNotification();
            // Skipped once cancelled, because end removes this notification then.
            if (notification != null && !cancelled) {
                Context context = AppFramework.getInstance().getAppContext();
                // The bar runs to 100; a percent of -1 makes it indeterminate at 0, and only a
                // known percent adds text such as 42%.
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(HTApplication.appIcon)
                        .setContentTitle(notification.getTitle())
                        .setOngoing(true)
                        .setProgress(100, Math.max(percent, 0), percent < 0);
                if (percent >= 0) {
                    builder.setContentText(percent + "%");
                }
                // The URL's hash is the fixed id, so every update replaces the same notification
                // and end can cancel it.
                notificationManager().notify(url.hashCode(), builder.build());
            }
        }

        /** Unpacks the HPK package into a folder beside it and gives the APK in it, or null when cancelled. */
        private File unzip(File archive) throws BaseError {
            String name = archive.getName();
            // The archive's name without its last extension: game.hpk unpacks into the folder game
            // beside it.
            File folder = new File(archive.getParentFile(), name.substring(0, name.lastIndexOf('.')));
            ZipFile zip;
            try {
                zip = new ZipFile(archive);
            } catch (IOException e) {
                throw new BaseError(BaseError.unzipError(BaseError.UNZIP_FAILED), "cannot open " + archive, e);
            }
            try {
                // Sum of the uncompressed sizes; entries of unknown size (-1) count as zero.
                long needed = 0;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    needed += Math.max(e.nextElement().getSize(), 0);
                }
                if (needed > archive.getParentFile().getUsableSpace()) {
                    throw new NoAvailableDiskSpaceException(needed);
                }
                // A folder left from an earlier unpack is removed first so its old files do not
                // mix in.
                if (folder.exists() && !delete(folder)) {
                    throw new BaseError(BaseError.unzipError(BaseError.UNZIP_DELETE_EXIST_FILE), "cannot delete " + folder, null);
                }
                File apk = null;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    // Checked between entries only, so the entry being written is finished first.
                    if (cancelled) {
                        return null;
                    }
                    ZipEntry entry = e.nextElement();
                    File file = new File(folder, entry.getName());
                    // Parent folders are made for each file, since a zip need not list directory
                    // entries before their files.
                    File dir = entry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new BaseError(BaseError.unzipError(BaseError.UNZIP_CREATE_DIR), "cannot create " + dir, null);
                    }
                    if (entry.isDirectory()) {
                        continue;
                    }
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = zip.getInputStream(entry);
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException ex) {
                        throw new BaseError(BaseError.unzipError(BaseError.UNZIP_FAILED), "cannot unpack " + entry.getName(), ex);
                    } finally {
                        close(in);
                        close(out);
                    }
                    // The first .apk in entry order is the result; any later one is only unpacked.
                    if (apk == null && file.getName().endsWith(".apk")) {
                        apk = file;
                    }
                    // Posted once per unpacked file; directories post nothing.
                    post(261, url);
                }
                if (apk == null) {
                    throw new BaseError(BaseError.unzipError(BaseError.UNZIP_FILE_NOT_FOUND), "no APK in " + archive, null);
                }
                // Deleted only after a complete unpack that found an APK; on failure or cancel the
                // archive stays.
                archive.delete();
                return apk;
            } finally {
                close(zip);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; the result tells only
     * whether the top folder went.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Accepts null so the finally blocks can close whatever was opened before a failure.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing is left to do with a stream that failed to close
            }
        }
    }
}
