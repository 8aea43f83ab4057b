/*
 * Runs a Runnable in one of two ways: on one shared cached pool, whose queued tasks can be
 * withdrawn with remove, or on a new single-thread executor made for each call.
 */
package com.welvavan.framework.base.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs work off the main thread. */
public class AsyncExecutor {
    private static final AsyncExecutor instance = new AsyncExecutor();

    /**
     * newCachedThreadPool builds a ThreadPoolExecutor; the cast is what makes remove available.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public static AsyncExecutor getInstance() {
        return instance;
    }

    /** Runs on the shared pool; the pool is the app's, so callers must not shut it down. */
    public ExecutorService execute(Runnable runnable) {
        executor.execute(runnable);
        return executor;
    }

    /** Runs on an executor of its own, which the caller may shut down to stop the work. */
    public ExecutorService runOnNewExecutor(Runnable runnable) {
        ExecutorService own = Executors.newSingleThreadExecutor();
        own.execute(runnable);
        // shutdown lets the task already submitted run to its end and then lets the thread finish.
        // The returned executor accepts no further tasks.
        own.shutdown();
        return own;
    }

    /** Drops the task from the shared pool's queue when it has not started yet. */
    public void remove(Runnable runnable) {
        executor.remove(runnable);
    }
}
