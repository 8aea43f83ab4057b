/*
 * Plain holder of a ringtone's id, name and download URL.
 */
package com.welvavan.module.area.ring;

/** A ringtone offered for download. */
public class RingInfo {
    public long id;
    public String name;
    public String downloadUrl;
}
