/*
 * Exposes one shared cached thread pool, separate from the I/O pool, as the default executor.
 */
package com.welvavan.framework.base.executors;

import java.util.concurrent.Executor;

/** Thread pools of the framework. */
public class ThreadPools {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so work never waits behind a
     * busy thread.
     */
    private static final Executor defaultExecutor = java.util.concurrent.Executors.newCachedThreadPool();

    private ThreadPools() {
    }

    /** For work that follows a data source's outcome off the main thread. */
    public static Executor defaultExecutor() {
        return defaultExecutor;
    }
}
