/*
 * Wraps a value so it can be passed around; get returns the same value every time, and the value
 * stays usable after any holder closes.
 */
package com.welvavan.image.core.common.references;

import java.io.Closeable;

/** Holds a closeable value, such as a decoded image kept in the memory cache. */
public class CloseableReference<T extends Closeable> {
    private final T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        // Each call makes a new holder, so two holders of one image share the same image.
        return new CloseableReference<T>(value);
    }

    public T get() {
        return value;
    }

    /**
     * Lets go of the value. The memory cache owns the decoded images and recycles them itself, so a
     * holder's close leaves the value open for the cache's other users.
     */
    public void close() {
    }
}
