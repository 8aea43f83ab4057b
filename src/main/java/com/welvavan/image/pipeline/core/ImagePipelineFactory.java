/*
 * Creates the memory cache, the disk cache and the pipeline once, and hands out the same objects
 * afterwards.
 */
package com.welvavan.image.pipeline.core;

import com.welvavan.framework.AppFramework;
import com.welvavan.image.base.cache.disk.FileCache;
import com.welvavan.image.pipeline.cache.BitmapMemoryCache;

import java.io.File;

/**
 * The app's one image pipeline: a memory cache of decoded bitmaps (an eighth of the heap) and the main
 * disk cache in the app's cache folder. Built on first use, after AppFramework is set up.
 */
public class ImagePipelineFactory {
    private static ImagePipelineFactory instance;

    private final ImagePipelineConfig config = new ImagePipelineConfig();
    private final BitmapMemoryCache bitmapMemoryCache;
    private final FileCache mainFileCache;
    private final ImagePipeline imagePipeline = new ImagePipeline();

    private ImagePipelineFactory() {
        // An eighth of the maximum heap, clamped to the int range that LruCache takes; example: a
        // 256 MB heap gives 33554432 bytes.
        bitmapMemoryCache = new BitmapMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        File dir = new File(AppFramework.getInstance().getAppContext().getCacheDir(), "image_cache");
        // FileCache creates the image_cache folder here, so the folder exists once getInstance has
        // returned.
        mainFileCache = new FileCache(dir);
    }

    /**
     * Synchronized, so two threads racing on first use still build one instance; the first call
     * needs AppFramework's context to be ready.
     */
    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            instance = new ImagePipelineFactory();
        }
        return instance;
    }

    public ImagePipelineConfig getConfig() {
        return config;
    }

    public BitmapMemoryCache getBitmapMemoryCache() {
        return bitmapMemoryCache;
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
