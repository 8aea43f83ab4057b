// Stands in for the virtual-app engine (running apps in a virtual space), which cannot be rebuilt here.
package com.welvavan.parallel;

/** Whether the device can run the virtual space: not unless enabled (tests enable it). */
public class ParallelEnvironment {
    private static volatile boolean supported;

    private ParallelEnvironment() {
    }

    public static boolean isSupported() {
        return supported;
    }

    public static void setSupported(boolean value) {
        supported = value;
    }
}
