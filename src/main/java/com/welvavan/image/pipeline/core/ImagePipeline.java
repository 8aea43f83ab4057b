/*
 * Starts a load through ImageLoader and returns a DataSource that the loader's callback completes
 * with the wrapped bitmap or marks as failed.
 */
package com.welvavan.image.pipeline.core;

import android.graphics.Bitmap;

import com.welvavan.framework.base.image.ImageLoader;
import com.welvavan.image.base.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.base.imagepipeline.image.ImmutableQualityInfo;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.core.datasource.DataSource;
import com.welvavan.image.pipeline.request.ImageRequest;

/** Fetches images through the app's loader and caches. */
public class ImagePipeline {
    /** The full-size decoded image of the request, delivered through the data source. */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        final DataSource<CloseableReference<CloseableImage>> dataSource = new DataSource<>();
        // Progress is ignored, so subscribers hear only the end; because DataSource keeps a
        // finished result, a subscriber that attaches after the callback has fired still gets it.
        ImageLoader.load(request.getSourceUri(), 0, 0, new ImageLoader.Callback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // Each success makes a fresh reference around a CloseableStaticBitmap whose close
                // recycles the bitmap through SimpleBitmapReleaser.
                dataSource.setResult(CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap,
                        SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0)));
            }

            @Override
            public void onFailure() {
                dataSource.setFailure();
            }
        });
        return dataSource;
    }
}
