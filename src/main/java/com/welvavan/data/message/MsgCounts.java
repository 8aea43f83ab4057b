/*
 * Serializable holder of two unread counters.
 */
package com.welvavan.data.message;

import java.io.Serializable;

/** Unread message counters: system messages and replies. */
public class MsgCounts implements Serializable {
    public long sys;
    public long reply;

    public long getSys() {
        return sys;
    }

    public long getReply() {
        return reply;
    }

    /**
     * The sum of both counters; for example, 3 system messages and 2 replies give 5.
     */
    public long getAll() {
        return sys + reply;
    }
}
