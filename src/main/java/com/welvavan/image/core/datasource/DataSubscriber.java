/*
 * Each callback runs on the executor given to DataSource.subscribe.
 */
package com.welvavan.image.core.datasource;

/** Hears how a {@link DataSource} ends. */
public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);

    void onCancellation(DataSource<T> dataSource);
}
