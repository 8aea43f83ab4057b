/*
 * Filled on BaseRequest's worker thread and read by callbacks on the main thread after the post;
 * the setters are package-private, so only classes in this package write to it.
 */
package com.welvavan.http.base;

/** What a request came back with: the request's type, the server's status, code and message, and its data. */
public class HttpResponse {
    private final int requestType;
    /**
     * Stays 0 until a reply is read, and also ends at 0 after a failure.
     */
    private int status;
    private int errorCode;
    private String errorMessage;
    /**
     * Holds whatever parseData returned, so callers cast it to that request's type; it stays null
     * when the reply was not a success.
     */
    private Object data;

    public HttpResponse(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    /** 1 when the server did the request; 0 after a network error. */
    public int getStatus() {
        return status;
    }

    /** The request's data object, set when the status is 1. */
    public Object getData() {
        return data;
    }

    /** The server's code (0 after a network error). */
    public int getErrorCode() {
        return errorCode;
    }

    /** The server's message; null after a network error. */
    public String getErrorMessage() {
        return errorMessage;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void setData(Object data) {
        this.data = data;
    }
}
