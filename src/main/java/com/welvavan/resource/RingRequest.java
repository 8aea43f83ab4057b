/*
 * Wraps the RingInfo handed to RingFilter.apply, whose downloadUrl and id shape the order.
 */
package com.welvavan.resource;

import com.welvavan.module.area.ring.RingInfo;

/** A request to download a ringtone. */
public class RingRequest {
    private final RingInfo ringInfo;

    public RingRequest(RingInfo ringInfo) {
        this.ringInfo = ringInfo;
    }

    public RingInfo getRingInfo() {
        return ringInfo;
    }
}
