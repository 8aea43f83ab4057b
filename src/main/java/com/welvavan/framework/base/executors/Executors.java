/*
 * Exposes one shared cached thread pool for blocking work.
 */
package com.welvavan.framework.base.executors;

import java.util.concurrent.Executor;

/** Shared executors of the framework. */
public class Executors {
    /**
     * Written out in full because this class has the same simple name as
     * java.util.concurrent.Executors.
     */
    private static final Executor ioExecutor = java.util.concurrent.Executors.newCachedThreadPool();

    private Executors() {
    }

    /** For blocking work on files and the network. */
    public static Executor getIoExecutor() {
        return ioExecutor;
    }
}
