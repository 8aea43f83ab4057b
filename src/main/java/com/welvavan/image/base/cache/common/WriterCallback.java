/*
 * Supplies an entry's bytes to FileCache.insert; throwing from write drops the entry.
 */
package com.welvavan.image.base.cache.common;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the bytes of a new disk-cache entry. */
public interface WriterCallback {
    void write(OutputStream os) throws IOException;
}
