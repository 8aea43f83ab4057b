/*
 * Holds one switch value.
 */
package com.welvavan.data.other;

import com.welvavan.module.SimpleBaseInfo;

/** Whether the lock-screen feature is on. */
public class LockScreenUpdateCheck extends SimpleBaseInfo {
    public int open;

    /**
     * Only the value 1 counts as on.
     */
    public boolean isOpen() {
        return open == 1;
    }
}
