/*
 * Holds one result or failure for one subscriber and hands it over on the subscriber's executor.
 * setResult or setFailure marks it finished; a subscribe before that waits for it, a subscribe
 * after it delivers at once, and a close before it reports a cancellation. Every state change
 * happens under the object's lock.
 */
package com.welvavan.image.core.datasource;

import java.util.concurrent.Executor;

/** A result that comes later: subscribers hear of it (or of the failure) on their executor. */
public class DataSource<T> {
    private T result;
    private boolean finished;
    private boolean failed;
    private boolean closed;
    /**
     * Only one subscriber is kept: subscribing again replaces the earlier one, which then hears
     * nothing more.
     */
    private DataSubscriber<T> subscriber;
    private Executor executor;

    public synchronized void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        this.subscriber = subscriber;
        this.executor = executor;
        // A source that finished before anyone subscribed still delivers, so a caller may
        // subscribe after the fetch has already completed.
        if (finished) {
            deliver();
        }
    }

    public synchronized T getResult() {
        return result;
    }

    /** Stops listening; a result that comes later is dropped and the subscriber told of the cancellation. */
    public synchronized void close() {
        // Cancellation is reported only when nothing has finished yet and someone listens; after a
        // result, close only stops later deliveries.
        if (!finished && !closed && subscriber != null) {
            final DataSubscriber<T> cancelled = subscriber;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    cancelled.onCancellation(DataSource.this);
                }
            });
        }
        closed = true;
    }

    public synchronized void setResult(T value) {
        result = value;
        // Calling setResult again replaces the result, resets failed to false and delivers once
        // more.
        finish(false);
    }

    public synchronized void setFailure() {
        finish(true);
    }

    private void finish(boolean failure) {
        finished = true;
        failed = failure;
        if (subscriber != null) {
            deliver();
        }
    }

    private void deliver() {
        // A closed source delivers nothing, yet the result is still stored and getResult returns
        // it.
        if (closed) {
            return;
        }
        final DataSubscriber<T> target = subscriber;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (failed) {
                    target.onFailure(DataSource.this);
                } else {
                    target.onNewResult(DataSource.this);
                }
            }
        });
    }
}
