/*
 * One shared, stateless releaser that recycles the bitmap handed to it; CloseableStaticBitmap
 * calls it when closed.
 */
package com.welvavan.image.base.imagepipeline.bitmaps;

import android.graphics.Bitmap;

import com.welvavan.image.core.common.references.ResourceReleaser;

/** Frees a bitmap's pixels by recycling it. */
public class SimpleBitmapReleaser implements ResourceReleaser<Bitmap> {
    private static final SimpleBitmapReleaser instance = new SimpleBitmapReleaser();

    public static SimpleBitmapReleaser getInstance() {
        return instance;
    }

    @Override
    public void release(Bitmap value) {
        // A recycled bitmap can no longer be drawn, so this must run only once nothing shows the
        // bitmap.
        value.recycle();
    }
}
