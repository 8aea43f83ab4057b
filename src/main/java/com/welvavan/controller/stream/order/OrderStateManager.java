package com.welvavan.controller.stream.order;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** The states of orders, one per primary link URL, kept until they are removed after a progress report. */
public class OrderStateManager {
    private static final OrderStateManager instance = new OrderStateManager();

    private final Map<String, OrderState> states = new HashMap<>();

    public static OrderStateManager getInstance() {
        return instance;
    }

    /** The order's state, a new one when there is none. */
    public synchronized OrderState getState(Order order) {
        String key = order.getPrimaryLink().getUrl();
        OrderState state = states.get(key);
        if (state == null) {
            state = new OrderState(order);
            states.put(key, state);
        }
        return state;
    }

    public synchronized OrderState getCancelledState(Order order) {
        OrderState state = getState(order);
        state.finish(OrderState.Status.CANCELLED, 0);
        return state;
    }

    public synchronized Set<OrderState> getAllStates() {
        return new HashSet<>(states.values());
    }

    public synchronized void removeStates(Set<OrderState> removed) {
        Iterator<OrderState> it = states.values().iterator();
        while (it.hasNext()) {
            if (removed.contains(it.next())) {
                it.remove();
            }
        }
    }
}
