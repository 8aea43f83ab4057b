/*
 * Only a class token for EventNotifyCenter: the numbered events listed below are posted under it,
 * and the private constructor keeps it from being instantiated.
 */
package com.welvavan.controller;

/**
 * Events class of download orders (see EventNotifyCenter). Posted by the download core with the
 * primary link URL: 256 download started, 263 download complete, 260 / 261 / 262 unpack started /
 * progressed / complete, 518 order finished, 515 order failed, 517 order cancelled; 273 (url,
 * Throwable) unpack failed; 272 (ResDbInfo) a downloaded game was installed. ResourcePool posts 513
 * (Order) submitted, 514 (url) progress, 519 (Order, OrderState) game order finished and 768 (url,
 * apk path) game package ready.
 */
public class OrderEvents {
    private OrderEvents() {
    }
}
