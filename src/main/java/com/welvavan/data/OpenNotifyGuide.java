/*
 * Holds two on/off flags and a day count for the notification guide.
 */
package com.welvavan.data;

/** The server's settings for the "turn on notifications" guide. */
public class OpenNotifyGuide {
    public int mainSwitch;
    public int homeSwitch;
    /** Days to wait before the guide shows again. */
    public int day;

    /**
     * Only the value 1 counts as on; 0 and any other value mean off.
     */
    public boolean openMainSwitch() {
        return mainSwitch == 1;
    }

    public boolean openHomeSwitch() {
        return homeSwitch == 1;
    }
}
