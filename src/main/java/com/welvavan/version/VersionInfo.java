/*
 * Plain data filled from JSON by the version request and carried through the update dialog's
 * arguments.
 */
package com.welvavan.version;

/** A release of an app offered as an update. */
public class VersionInfo {
    /** 0 for an update the app offers in its own dialog. */
    public int updateType;
    public long versioncode;
    public String packname;
    /** Where the release's APK is downloaded from. */
    public String url;
    /** What the release brings. */
    public String message;
}
