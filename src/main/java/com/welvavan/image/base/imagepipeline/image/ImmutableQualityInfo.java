/*
 * One shared constant marks every image as full quality; the private constructor means no other
 * value can exist.
 */
package com.welvavan.image.base.imagepipeline.image;

/** How complete a decoded image is; images here are always decoded whole. */
public class ImmutableQualityInfo {
    public static final ImmutableQualityInfo FULL_QUALITY = new ImmutableQualityInfo();

    private ImmutableQualityInfo() {
    }
}
