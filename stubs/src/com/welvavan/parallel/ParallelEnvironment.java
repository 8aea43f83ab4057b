// Stands in for the virtual-app engine (running apps in a virtual space), which cannot be rebuilt here.
package com.welvavan.parallel;

/** Whether the device can run the virtual space: not unless enabled (tests enable it). */
public class ParallelEnvironment {
    private static volatile boolean supported;
    private static volatile boolean pluginRequired;

    private ParallelEnvironment() {
    }

    public static boolean isSupported() {
        return supported;
    }

    public static void setSupported(boolean value) {
        supported = value;
    }

    /** Whether games in the virtual space need the plugin app on the device: not unless set (tests set it). */
    public static boolean isPluginRequired() {
        return pluginRequired;
    }

    public static void setPluginRequired(boolean value) {
        pluginRequired = value;
    }
}
