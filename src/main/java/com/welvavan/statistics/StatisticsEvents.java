/*
 * Holds the names of statistics events as string constants and is never instantiated.
 */
package com.welvavan.statistics;

/** Names of statistics events. */
public class StatisticsEvents {
    public static final String HOME_RESOURCE_TAB = "home_resource_tab";

    private StatisticsEvents() {
    }
}
