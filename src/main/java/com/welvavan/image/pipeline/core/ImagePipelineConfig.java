/*
 * Holds one CacheKeyFactory for the life of the config, so every caller gets the same factory.
 */
package com.welvavan.image.pipeline.core;

import com.welvavan.image.pipeline.cache.CacheKeyFactory;

/** The pipeline's settings. */
public class ImagePipelineConfig {
    private final CacheKeyFactory cacheKeyFactory = new CacheKeyFactory();

    public CacheKeyFactory getCacheKeyFactory() {
        return cacheKeyFactory;
    }
}
