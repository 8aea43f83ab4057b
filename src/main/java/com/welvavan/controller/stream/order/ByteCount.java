/*
 * Counts atomically, so the download thread can add while other threads read, reset or copy it;
 * StreamCore adds each chunk it reads for the link.
 */
package com.welvavan.controller.stream.order;

import java.util.concurrent.atomic.AtomicLong;

/** Bytes fetched from one link since the count was last reset. */
public class ByteCount {
    private final Link link;
    private final AtomicLong bytes = new AtomicLong();

    public ByteCount(Link link) {
        this.link = link;
    }

    public void add(long count) {
        bytes.addAndGet(count);
    }

    public long getBytes() {
        return bytes.get();
    }

    public void reset() {
        bytes.set(0);
    }

    /**
     * A snapshot: the copy holds the current count and does not follow later adds.
     */
    public ByteCount copy() {
        ByteCount copy = new ByteCount(link);
        copy.add(getBytes());
        return copy;
    }

    @Override
    public String toString() {
        return link + "=" + getBytes();
    }
}
