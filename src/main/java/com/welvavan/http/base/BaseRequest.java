/*
 * Each call to execute builds the request and captures the callback on the calling thread, posts
 * onRequestStart to the main thread, then runs the request on the async executor. The worker reads
 * status, code and message from the reply, and for a successful reply parses the data and lets the
 * subclass see it. It then posts done or fail to the main thread, choosing by status 1. Subclasses
 * supply buildRequest and parseData, and may override onSucceeded.
 */
package com.welvavan.http.base;

import android.os.Handler;

import com.google.gson.JsonParseException;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;

import java.io.IOException;

/**
 * A request object: {@link #execute()} sends it on a worker thread, reads the JSON reply
 * ({"status":1, "code":..., "msg":..., data fields...}) and tells the callback on the main thread.
 */
public abstract class BaseRequest {
    private static final String TAG = "BaseRequest";

    /**
     * Passed back unchanged in every HttpResponse, so one callback can tell apart the requests it
     * serves.
     */
    private int requestType;
    private HttpCallback callback;

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    /** The request to send, built on the calling thread from the values set. */
    protected abstract HttpRequest buildRequest();

    /** The data of a reply with status 1. */
    protected abstract Object parseData(String body);

    /** Worker thread, after a reply with status 1 was read and before the callback hears of it. */
    protected void onSucceeded(Object data) {
    }

    public void execute() {
        // Built and captured before any thread starts, so changing the values or the callback
        // afterwards does not affect this call.
        final HttpRequest request = buildRequest();
        final HttpCallback listener = callback;
        // One response object per call, shared by the start, done and fail callbacks.
        final HttpResponse response = new HttpResponse(requestType);
        final Handler mainHandler = AppFramework.getInstance().getMainHandler();
        // Posted even when execute runs on the main thread, so onRequestStart always runs in a
        // later message, never during execute.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestStart(response);
                }
            }
        });
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = request.execute();
                    // The whole body is read first as SimpleBaseInfo for the common fields;
                    // parseData then reads the same body again for its own fields.
                    SimpleBaseInfo reply = JsonHelper.fromJson(body, SimpleBaseInfo.class);
                    // A null parse result takes the same path as a malformed reply.
                    if (reply == null) {
                        throw new JsonParseException("empty reply");
                    }
                    response.setStatus(reply.status);
                    response.setErrorCode(reply.code);
                    response.setErrorMessage(reply.msg);
                    if (reply.isSucc()) {
                        Object data = parseData(body);
                        response.setData(data);
                        // Called on the worker before the result is posted, so state the subclass
                        // sets here is in place when the callback runs.
                        onSucceeded(data);
                    }
                } catch (IOException | JsonParseException e) {
                    Logger.e(TAG, "request %d failed", requestType, e);
                    // Resets anything set before the exception: if parseData throws after the
                    // status was set to 1, the status goes back to 0 and the request reports
                    // failure.
                    response.setStatus(0);
                    response.setErrorCode(0);
                    response.setErrorMessage(null);
                }
                // Posted after both success and failure, so every call ends in exactly one of done
                // or fail.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // The choice rests on status 1 alone, so a reply with any other status
                        // goes to onRequestFail.
                        if (response.getStatus() == 1) {
                            listener.onRequestDone(response);
                        } else {
                            listener.onRequestFail(response);
                        }
                    }
                });
            }
        });
    }
}
