/*
 * Derives a bitmap cache key from the request's source URI text alone, so two requests for the
 * same URI share one entry whatever their caller context.
 */
package com.welvavan.image.pipeline.cache;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.request.ImageRequest;

/** Makes cache keys from requests. */
public class CacheKeyFactory {
    /** The key of a request's decoded bitmap: its source URI. The caller context does not change it. */
    public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
        return new CacheKey(request.getSourceUri().toString());
    }
}
