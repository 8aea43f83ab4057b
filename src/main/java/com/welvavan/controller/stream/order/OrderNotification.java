/*
 * Only a title holder: StreamCore builds its progress notification from it and shows one only for
 * orders that carry it.
 */
package com.welvavan.controller.stream.order;

/** The title of the progress notification shown while an order downloads. */
public class OrderNotification {
    private final String title;

    private OrderNotification(String title) {
        this.title = title;
    }

    public static OrderNotification create(String title) {
        return new OrderNotification(title);
    }

    public String getTitle() {
        return title;
    }
}
