/*
 * Posts each task to the app's main-thread handler, so tasks run later in posting order, even when
 * posted from the main thread itself.
 */
package com.welvavan.image.core.common.executors;

import com.welvavan.framework.AppFramework;

import java.util.concurrent.Executor;

/** Runs image callbacks on the main thread, where they may touch views. */
public class CallbackExecutor implements Executor {
    private static final CallbackExecutor instance = new CallbackExecutor();

    public static Executor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        AppFramework.getInstance().getMainHandler().post(command);
    }
}
