/*
 * Called with the resource to free; CloseableStaticBitmap calls it at most once per bitmap.
 */
package com.welvavan.image.core.common.references;

/** Frees a resource when its holder is closed. */
public interface ResourceReleaser<T> {
    void release(T value);
}
