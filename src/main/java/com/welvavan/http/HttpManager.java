/*
 * One eagerly created shared instance hands out a new HttpRequest.Builder for each URL, so
 * builders are never shared between requests.
 */
package com.welvavan.http;

import com.welvavan.http.request.HttpRequest;

/** Starts building requests to the server. */
public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance() {
        return instance;
    }

    /** @param url a path on the server ("/account/login") or a full URL */
    public HttpRequest.Builder url(String url) {
        return new HttpRequest.Builder(url);
    }
}
