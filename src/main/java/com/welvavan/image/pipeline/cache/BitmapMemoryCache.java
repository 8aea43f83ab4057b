/*
 * Keeps image references in an LruCache keyed by CacheKey, weighing each entry by its bitmap's
 * byte count.
 */
package com.welvavan.image.pipeline.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.image.CloseableBitmap;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.core.common.references.CloseableReference;

/**
 * The memory cache of decoded images, least recently used first out, bounded by the bytes of the
 * bitmaps it holds. Evicted images are dropped, not closed, since callers may still show them.
 */
public class BitmapMemoryCache {
    /**
     * Pairs the reference with the size measured when it was cached.
     */
    private static class Entry {
        final CloseableReference<CloseableImage> ref;
        final int bytes;

        Entry(CloseableReference<CloseableImage> ref, int bytes) {
            this.ref = ref;
            this.bytes = bytes;
        }
    }

    private final LruCache<CacheKey, Entry> cache;

    public BitmapMemoryCache(int maxBytes) {
        // LruCache's limit uses the same unit sizeOf returns, so maxBytes caps the summed bitmap
        // bytes; entryRemoved is not overridden, so eviction only drops the entry.
        cache = new LruCache<CacheKey, Entry>(maxBytes) {
            @Override
            protected int sizeOf(CacheKey key, Entry value) {
                return value.bytes;
            }
        };
    }

    public void cache(CacheKey key, CloseableReference<CloseableImage> ref) {
        // the size is taken once, so closing the image later does not upset the accounting
        int bytes = 1;
        CloseableImage image = ref.get();
        if (image instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
            // Images without a bitmap, and empty bitmaps, count as 1, so every entry weighs
            // something; example: a 100 by 100 bitmap at 4 bytes a pixel counts 40000.
            bytes = Math.max(1, bitmap.getByteCount());
        }
        // Putting the same key again replaces the entry; put then evicts least recently used
        // entries until the total fits.
        cache.put(key, new Entry(ref, bytes));
    }

    /** The cached image for the key, or null. */
    public CloseableReference<CloseableImage> get(CacheKey key) {
        // A hit moves the entry to most recently used.
        Entry entry = cache.get(key);
        return entry != null ? entry.ref : null;
    }
}
