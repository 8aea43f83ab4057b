/*
 * Holds a bitmap until close, which takes it out under the lock and hands it to the releaser once.
 */
package com.welvavan.image.base.imagepipeline.image;

import android.graphics.Bitmap;

import com.welvavan.image.core.common.references.ResourceReleaser;

/** A still bitmap; closing it hands the bitmap to its releaser. */
public class CloseableStaticBitmap extends CloseableBitmap {
    /**
     * Set to null by close, after which getUnderlyingBitmap returns null.
     */
    private Bitmap bitmap;
    private final ResourceReleaser<Bitmap> releaser;

    /**
     * The quality is always {@link ImmutableQualityInfo#FULL_QUALITY} and the rotation is not kept:
     * nothing reads them back.
     */
    public CloseableStaticBitmap(Bitmap bitmap, ResourceReleaser<Bitmap> releaser, ImmutableQualityInfo qualityInfo,
            int rotationAngle) {
        this.bitmap = bitmap;
        this.releaser = releaser;
    }

    @Override
    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public void close() {
        Bitmap released;
        // The field is swapped out under the lock but released outside it, so a second close finds
        // null and releases nothing, and the releaser never runs while the lock is held.
        synchronized (this) {
            released = bitmap;
            bitmap = null;
        }
        if (released != null) {
            releaser.release(released);
        }
    }
}
