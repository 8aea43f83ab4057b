/*
 * Main-thread callbacks: BaseRequest calls onRequestStart once per call, then exactly one of done
 * or fail, always with the same response object.
 */
package com.welvavan.http.base;

/**
 * Hears how a request went, on the main thread. Done: the server answered with status 1; Fail: the
 * network failed, or the server answered with another status (its code and message are in the response).
 */
public interface HttpCallback {
    void onRequestStart(HttpResponse response);

    void onRequestFail(HttpResponse response);

    void onRequestDone(HttpResponse response);
}
