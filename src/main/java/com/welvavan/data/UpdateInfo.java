/*
 * Read-only answer of the update check, with getters only; the fields stay zero or null unless
 * they are filled from outside the constructor.
 */
package com.welvavan.data;

/** The server's newest version of the app: its code, update type (1 = offer it), text and APK address. */
public class UpdateInfo {
    private int versionCode;
    private int updateType;
    private String message;
    private String address;

    public int getVersionCode() {
        return versionCode;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getMessage() {
        return message;
    }

    public String getAddress() {
        return address;
    }
}
