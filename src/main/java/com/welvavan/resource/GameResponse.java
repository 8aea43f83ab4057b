/*
 * Out-parameter filled by GameFilter.apply; isSuccess is true only after a non-null order is set,
 * so an untouched response means the filter refused.
 */
package com.welvavan.resource;

import com.welvavan.controller.stream.order.Order;

/** What the GameFilter decided: the order to submit, or none when the download may not start. */
public class GameResponse {
    private Order order;

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public boolean isSuccess() {
        return order != null;
    }
}
