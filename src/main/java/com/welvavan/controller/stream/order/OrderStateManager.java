/*
 * Keeps one process-wide registry of OrderState objects keyed by the URL of each order's primary
 * link, with every method synchronized on the single instance. getState creates states on demand
 * and asks StreamCore whether that URL has already failed. getAllStates hands out a snapshot, and
 * removeStates drops the states a caller has finished with.
 */
package com.welvavan.controller.stream.order;

import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.framework.base.exception.BaseError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** The states of orders, one per primary link URL, kept until they are removed after a progress report. */
public class OrderStateManager {
    private static final OrderStateManager instance = new OrderStateManager();

    /**
     * Two Order objects with the same primary URL share one state, which keeps the first order it
     * was made for.
     */
    private final Map<String, OrderState> states = new HashMap<>();

    public static OrderStateManager getInstance() {
        return instance;
    }

    /**
     * The order's state, a new one when there is none. A progress report may drop a state between the end of its
     * download and the order's failure handlers, so a new state of a URL that the core failed and no longer runs
     * says so.
     */
    public synchronized OrderState getState(Order order) {
        String key = order.getPrimaryLink().getUrl();
        OrderState state = states.get(key);
        if (state == null) {
            state = new OrderState(order);
            BaseError failure = StreamCore.getInstance().getFailure(key);
            // A recorded failure counts only while the core is not running the URL again; if it is
            // running, the new state stays RUNNING.
            if (failure != null && !StreamCore.getInstance().isRunning(key)) {
                state.finish(OrderState.Status.FAILED, failure.getErrorCode());
            }
            states.put(key, state);
        }
        return state;
    }

    /**
     * Creates the state first when none exists, then overwrites any outcome, FAILED included.
     */
    public synchronized OrderState getCancelledState(Order order) {
        OrderState state = getState(order);
        state.finish(OrderState.Status.CANCELLED, 0);
        return state;
    }

    public synchronized Set<OrderState> getAllStates() {
        return new HashSet<>(states.values());
    }

    public synchronized void removeStates(Set<OrderState> removed) {
        // OrderState does not override equals, so only the very objects in removed are dropped,
        // through the map's values iterator.
        Iterator<OrderState> it = states.values().iterator();
        while (it.hasNext()) {
            if (removed.contains(it.next())) {
                it.remove();
            }
        }
    }
}
