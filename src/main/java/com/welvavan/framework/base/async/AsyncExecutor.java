package com.welvavan.framework.base.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread. */
public class AsyncExecutor {
    private static final AsyncExecutor instance = new AsyncExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static AsyncExecutor getInstance() {
        return instance;
    }

    public ExecutorService execute(Runnable runnable) {
        executor.execute(runnable);
        return executor;
    }
}
