/*
 * A single process-wide flag; volatile so a write on one thread is seen by the video loader's read
 * on the main thread.
 */
package com.welvavan;

/** Whether a media chooser is on screen; the video loader tells the chooser of new videos only then. */
public class ActiveState {
    private static final ActiveState instance = new ActiveState();
    private volatile boolean active;

    public static ActiveState getInstance() {
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
