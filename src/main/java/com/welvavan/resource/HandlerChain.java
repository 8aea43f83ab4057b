/*
 * Fans each ResourceHandler call out to every added handler in turn on the calling thread, so
 * separate concerns can act as one handler.
 */
package com.welvavan.resource;

import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;

import java.util.ArrayList;
import java.util.List;

/** Passes each call to its handlers in the order they were added. */
public class HandlerChain implements ResourceHandler {
    /**
     * Not synchronized: add all handlers before calls begin, since adding during a loop throws
     * ConcurrentModificationException.
     */
    private final List<ResourceHandler> handlers = new ArrayList<>();

    public void addHandler(ResourceHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void recordFinished(Order order, OrderState state) {
        // An exception from one handler ends the loop, so the handlers after it miss that call.
        for (ResourceHandler handler : handlers) {
            handler.recordFinished(order, state);
        }
    }

    @Override
    public void handle(Order order, OrderState state) {
        for (ResourceHandler handler : handlers) {
            handler.handle(order, state);
        }
    }

    @Override
    public void reportProgress(List<ByteCount> counts, boolean force) {
        for (ResourceHandler handler : handlers) {
            handler.reportProgress(counts, force);
        }
    }
}
