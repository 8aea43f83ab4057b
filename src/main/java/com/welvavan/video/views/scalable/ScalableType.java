/*
 * Listed in the order that the scalableType attribute's integer values index.
 */
package com.welvavan.video.views.scalable;

/** How a video fits its view: stretched, whole inside it, or filling it with the overflow cut. */
public enum ScalableType {
    FIT_XY,
    FIT_CENTER,
    CENTER_CROP
}
