/*
 * Overrides both setters only to call the parent; the overrides sit in this package, so HttpClient
 * can reach them through protected access.
 */
package com.welvavan.http;

import com.welvavan.framework.base.datasource.DataSource;

/** The outcome of a request started by {@link HttpClient}: the reply mapped onto its class, or the failure. */
public class HttpDataSource<T> extends DataSource<T> {
    @Override
    protected boolean setResult(T value) {
        return super.setResult(value);
    }

    @Override
    protected boolean setFailure(Throwable cause) {
        return super.setFailure(cause);
    }
}
