/*
 * Plain holder of per-ABI library URLs with their MD5 sums, plus the newUpdate flag.
 */
package com.welvavan.module.home;

/** The tool configuration: native library downloads and whether an update check is due. */
public class ConfigInfo {
    public String x86SoMd5;
    public String x86SoUrl;
    public String armSoMd5;
    public String armSoUrl;
    public int newUpdate;
}
