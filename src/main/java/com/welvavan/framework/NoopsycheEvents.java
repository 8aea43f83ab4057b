/*
 * Has only a private constructor, so it is never instantiated.
 */
package com.welvavan.framework;

/** Events class of smart (Wi-Fi) downloads: 270 (boolean wifiAvailable). */
public class NoopsycheEvents {
    private NoopsycheEvents() {
    }
}
