/*
 * Holds a degree value as given; of makes a new object on each call without normalizing, so 450
 * stays 450.
 */
package com.welvavan.image.base.imagepipeline.common;

/** A clockwise turn of an image, in degrees. */
public class ImageRotation {
    public final int degrees;

    private ImageRotation(int degrees) {
        this.degrees = degrees;
    }

    public static ImageRotation of(int degrees) {
        return new ImageRotation(degrees);
    }
}
