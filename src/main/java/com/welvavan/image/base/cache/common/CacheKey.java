/*
 * Wraps the key text; equals and hashCode both use only that text, so keys work in hash maps such
 * as the memory cache, and toString gives the text FileCache hashes into a file name.
 */
package com.welvavan.image.base.cache.common;

/** Names one entry in the memory and disk caches; two keys with the same text are the same entry. */
public class CacheKey {
    private final String key;

    public CacheKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && key.equals(((CacheKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
