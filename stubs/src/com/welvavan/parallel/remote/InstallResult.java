// Stands in for the virtual-app engine (running apps in a virtual space), which cannot be rebuilt here.
package com.welvavan.parallel.remote;

/** The outcome of installing a package into the virtual space. */
public class InstallResult {
    public boolean isSuccess;
    public String packageName;
}
