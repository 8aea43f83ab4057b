/*
 * Base class for a DataSource's listener: onNewResult and onFailure must be written, while
 * progress and cancellation do nothing unless overridden.
 */
package com.welvavan.framework.base.datasource;

/**
 * Receives the outcome of a {@link DataSource}: exactly one of onNewResult, onFailure or
 * onCancellation, after any number of onProgressUpdate calls, on the executor given to subscribe.
 */
public abstract class DataSubscriber<T> {
    protected abstract void onNewResult(DataSource<T> dataSource);

    protected abstract void onFailure(DataSource<T> dataSource);

    public void onCancellation(DataSource<T> dataSource) {
    }

    public void onProgressUpdate(DataSource<T> dataSource) {
    }
}
