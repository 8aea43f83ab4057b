/*
 * Narrows Closeable.close so it throws no checked exception, and callers need no try-catch.
 */
package com.welvavan.image.base.imagepipeline.image;

import java.io.Closeable;

/** A decoded image whose memory is given back by close(). */
public abstract class CloseableImage implements Closeable {
    @Override
    public abstract void close();
}
