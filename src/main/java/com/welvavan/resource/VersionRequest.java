/*
 * Wraps the VersionInfo whose url, packname and versioncode VersionFilter.apply turns into an
 * order.
 */
package com.welvavan.resource;

import com.welvavan.version.VersionInfo;

/** A request to download a release of the app. */
public class VersionRequest {
    private final VersionInfo versionInfo;

    public VersionRequest(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
