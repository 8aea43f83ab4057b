package com.welvavan.resource;

import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;

import java.util.List;

/** Reacts to the downloads ResourcePool runs. */
public interface ResourceHandler {
    /** Records how a finished (succeeded, failed or cancelled) order ended. */
    void recordFinished(Order order, OrderState state);

    /** Acts on the end of an order. */
    void handle(Order order, OrderState state);

    /** Takes the bytes fetched since the last report; force is set when an order has just ended. */
    void reportProgress(List<ByteCount> counts, boolean force);
}
