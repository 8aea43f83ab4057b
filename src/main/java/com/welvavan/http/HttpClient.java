/*
 * Runs an HttpRequest on the I/O executor and returns a data source at once, which is completed
 * later from the worker thread with either the reply parsed into the given class or the exception.
 */
package com.welvavan.http;

import com.google.gson.JsonParseException;
import com.welvavan.framework.base.executors.Executors;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.request.HttpRequest;

import java.io.IOException;

/** Sends requests off the main thread and hands their JSON replies over as data sources. */
public class HttpClient {
    private HttpClient() {
    }

    public static <T> HttpDataSource<T> create(final HttpRequest request, final Class<T> type) {
        final HttpDataSource<T> source = new HttpDataSource<>();
        Executors.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the network call and the JSON parse happen on the worker thread.
                    source.setResult(JsonHelper.fromJson(request.execute(), type));
                } catch (IOException | JsonParseException e) {
                    // Only I/O and JSON parse errors are passed on through setFailure.
                    source.setFailure(e);
                }
            }
        });
        return source;
    }
}
