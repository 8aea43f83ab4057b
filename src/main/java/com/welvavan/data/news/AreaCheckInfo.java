/*
 * Read-only holder of one flag, with a getter only.
 */
package com.welvavan.data.news;

/** Whether the game area is open: flag 1 open, 0 closed. */
public class AreaCheckInfo {
    private int flag;

    public int getFlag() {
        return flag;
    }
}
