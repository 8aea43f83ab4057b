/*
 * Tracks one outcome under the object's own lock, using the finished and closed flags, and sends
 * each event to every Subscription. The list of subscriptions is copied inside the lock and
 * notified outside it, so subscriber code never runs while the source is locked, even though a
 * direct executor would run it on the calling thread. Each Subscription queues its calls and
 * drains them on its own executor, so one subscriber sees its calls in order while different
 * subscribers run independently.
 */
package com.welvavan.framework.base.datasource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The pending result of some work done elsewhere. The producer, a subclass, calls setProgress and
 * then setResult or setFailure once; close() before that cancels, close() after it drops the result.
 * Each subscriber gets its calls one after another, in order, on its own executor.
 */
public abstract class DataSource<T> {
    private T result;
    private Throwable failure;
    private boolean finished;
    private boolean closed;
    private final List<Subscription> subscriptions = new ArrayList<>();

    public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        Subscription subscription = new Subscription(subscriber, executor);
        boolean done;
        synchronized (this) {
            // If the source was closed before any outcome, the subscriber is not kept and receives
            // nothing, not even onCancellation.
            if (closed && !finished) {
                return;
            }
            subscriptions.add(subscription);
            // A subscriber added before finish is in finish's copy and gets the outcome from
            // there. One added after it sees done as true and gets the outcome here. Either way it
            // gets the outcome exactly once.
            done = finished;
        }
        if (done) {
            // This is also reached after a close that followed the outcome; by then getResult
            // already returns null.
            subscription.deliverOutcome();
        }
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Throwable getFailureCause() {
        return failure;
    }

    public synchronized boolean hasFailed() {
        return failure != null;
    }

    /** Cancels the work if it has not finished yet, otherwise releases the result. */
    public boolean close() {
        List<Subscription> toCancel;
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            // The result is dropped in both cases, so getResult returns null from now on. A
            // failure cause is kept.
            result = null;
            // Already finished: every subscriber has its outcome, so there is nothing left to
            // cancel.
            if (finished) {
                return true;
            }
            // Copied so that the cancellations are posted outside the lock.
            toCancel = new ArrayList<>(subscriptions);
        }
        for (Subscription s : toCancel) {
            s.post(Subscription.CANCELLATION);
        }
        return true;
    }

    /** Tells the subscribers that more of the work is done. */
    protected boolean setProgress() {
        List<Subscription> targets;
        synchronized (this) {
            // Progress after the outcome, or after close, is ignored and reported as false.
            if (closed || finished) {
                return false;
            }
            targets = new ArrayList<>(subscriptions);
        }
        for (Subscription s : targets) {
            s.post(Subscription.PROGRESS);
        }
        return true;
    }

    protected boolean setResult(T value) {
        return finish(value, null);
    }

    protected boolean setFailure(Throwable cause) {
        return finish(null, cause);
    }

    private boolean finish(T value, Throwable cause) {
        List<Subscription> targets;
        synchronized (this) {
            // Only the first of setResult, setFailure or close counts; later calls return false
            // and change nothing.
            if (closed || finished) {
                return false;
            }
            finished = true;
            // A failure stores a null result and a result stores a null failure, so hasFailed
            // tells them apart. setResult(null) still counts as a success.
            result = value;
            failure = cause;
            targets = new ArrayList<>(subscriptions);
        }
        for (Subscription s : targets) {
            s.deliverOutcome();
        }
        return true;
    }

    /** One subscriber with its executor; runs the subscriber's calls in order. */
    private class Subscription implements Runnable {
        /**
         * These codes fill each subscription's queue. deliverOutcome picks RESULT or FAILURE from
         * hasFailed at the moment it posts.
         */
        static final int PROGRESS = 0;
        static final int RESULT = 1;
        static final int FAILURE = 2;
        static final int CANCELLATION = 3;

        final DataSubscriber<T> subscriber;
        final Executor executor;
        final ArrayDeque<Integer> pending = new ArrayDeque<>();
        /**
         * True while a drain is scheduled or running on the executor; guarded by this
         * subscription's lock.
         */
        boolean running;

        Subscription(DataSubscriber<T> subscriber, Executor executor) {
            this.subscriber = subscriber;
            this.executor = executor;
        }

        void deliverOutcome() {
            post(hasFailed() ? FAILURE : RESULT);
        }

        void post(int call) {
            synchronized (this) {
                pending.add(call);
                // Only the post that finds no drain running schedules one; later posts just join
                // the queue. For example, PROGRESS, PROGRESS and RESULT posted together start one
                // run, which delivers all three in that order.
                if (running) {
                    return;
                }
                running = true;
            }
            executor.execute(this);
        }

        @Override
        public void run() {
            while (true) {
                int call;
                synchronized (this) {
                    // running is cleared under the same lock that post checks. A call queued just
                    // as the queue empties is therefore either polled here or starts a new run,
                    // and is never lost.
                    if (pending.isEmpty()) {
                        running = false;
                        return;
                    }
                    call = pending.poll();
                }
                DataSource<T> source = DataSource.this;
                if (call == PROGRESS) {
                    subscriber.onProgressUpdate(source);
                } else if (call == RESULT) {
                    subscriber.onNewResult(source);
                } else if (call == FAILURE) {
                    subscriber.onFailure(source);
                } else {
                    subscriber.onCancellation(source);
                }
            }
        }
    }
}
