/*
 * Immutable value holding a game's package, the plug-in app that runs it and a nextIntent string.
 * The constructor sets every field once, and afterwards they are only read.
 */
package com.welvavan.module.game;

/** A game to start in the virtual space, and the plug-in app that hosts it. */
public class ParallelGameInfo {
    private final String packageName;
    private final String pluginPackageName;
    private final int pluginVersionCode;
    private final String pluginAppName;
    private final String nextIntent;

    /**
     * Stores each argument as given, with no checks, so nulls pass straight through to the
     * getters.
     */
    public ParallelGameInfo(String packageName, String pluginPackageName, int pluginVersionCode,
                            String pluginAppName, String nextIntent) {
        this.packageName = packageName;
        this.pluginPackageName = pluginPackageName;
        this.pluginVersionCode = pluginVersionCode;
        this.pluginAppName = pluginAppName;
        this.nextIntent = nextIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginPackageName() {
        return pluginPackageName;
    }

    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getPluginAppName() {
        return pluginAppName;
    }

    public String getNextIntent() {
        return nextIntent;
    }
}
