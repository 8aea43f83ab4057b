/*
 * Holds the user's posting state.
 */
package com.welvavan.data.other;

import com.welvavan.module.SimpleBaseInfo;

/** Whether the user may post: state 0 is free, any other state (muted, banned) is told by msg. */
public class UserStatus extends SimpleBaseInfo {
    public int state;

    /**
     * Any nonzero state, whatever its kind, blocks posting.
     */
    public boolean isAllowPublishTopic() {
        return state == 0;
    }
}
