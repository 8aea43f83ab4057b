/*
 * Forwards results and failures to two abstract methods; onCancellation is left for subclasses to
 * supply.
 */
package com.welvavan.image.core.datasource;

/** A subscriber that handles the result and the failure in its own methods. */
public abstract class BaseDataSubscriber<T> implements DataSubscriber<T> {
    @Override
    public void onNewResult(DataSource<T> dataSource) {
        onNewResultImpl(dataSource);
    }

    @Override
    public void onFailure(DataSource<T> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected abstract void onFailureImpl(DataSource<T> dataSource);
}
