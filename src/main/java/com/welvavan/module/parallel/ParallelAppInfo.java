/*
 * Plain record of one virtual-space app, filled field by field by
 * ParallelAppModule.getVirtualApps.
 */
package com.welvavan.module.parallel;

import android.graphics.drawable.Drawable;

/** An app installed in the virtual space: its package, name, icon and the app id of its game (0 if none). */
public class ParallelAppInfo {
    public String packageName;
    public String name;
    public Drawable icon;
    public long appId;
}
