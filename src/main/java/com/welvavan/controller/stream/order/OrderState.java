/*
 * Records how one order stands while its download runs and after it ends, along with a byte
 * counter for each link it fetches. status starts as RUNNING and changes only through finish,
 * which sets the outcome and its code in one call. The counters are added lazily by getByteCount,
 * and getByteCounts hands out the live concurrent map.
 */
package com.welvavan.controller.stream.order;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** How an order stands: running or how it ended (with its error code), and the bytes fetched per link. */
public class OrderState {
    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED,
        CANCELLED
    }

    private final Order order;
    private final ConcurrentHashMap<Link, ByteCount> byteCounts = new ConcurrentHashMap<>();
    private volatile Status status = Status.RUNNING;
    private volatile int errorCode;

    /**
     * Only code in this package can build one, as OrderStateManager.getState does.
     */
    OrderState(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public Status getStatus() {
        return status;
    }

    /** The BaseError code of a failed order, else 0. */
    public int getErrorCode() {
        return errorCode;
    }

    public void finish(Status status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public Map<Link, ByteCount> getByteCounts() {
        return byteCounts;
    }

    /**
     * The putIfAbsent followed by a re-read makes threads racing on the same link share one
     * ByteCount; the object a losing thread created is dropped.
     */
    public ByteCount getByteCount(Link link) {
        ByteCount count = byteCounts.get(link);
        if (count == null) {
            byteCounts.putIfAbsent(link, new ByteCount(link));
            count = byteCounts.get(link);
        }
        return count;
    }

    @Override
    public String toString() {
        return "OrderState{" + order + ", " + status + (errorCode != 0 ? ", error " + errorCode : "")
                + ", bytes " + byteCounts.values() + "}";
    }
}
