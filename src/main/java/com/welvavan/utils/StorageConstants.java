/*
 * Holds the app's folder name, meant to be appended to an external storage root path.
 */
package com.welvavan.utils;

/** The app's folder on external storage, from its root (starts with a separator). */
public class StorageConstants {
    public static final String APP_ROOT_DIR = "/welvavan";

    private StorageConstants() {
    }
}
