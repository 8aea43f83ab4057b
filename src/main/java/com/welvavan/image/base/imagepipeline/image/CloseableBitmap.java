package com.welvavan.image.base.imagepipeline.image;

import android.graphics.Bitmap;

/** A decoded image backed by a bitmap. */
public abstract class CloseableBitmap extends CloseableImage {
    /** The bitmap, or null once the image is closed. */
    public abstract Bitmap getUnderlyingBitmap();
}
