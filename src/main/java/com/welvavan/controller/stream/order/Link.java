/*
 * Only the URL takes part in equals and hashCode, so links with the same URL but different reader
 * types are equal; a null URL equals only another null URL.
 */
package com.welvavan.controller.stream.order;

/** One download address of an order. Links are equal when their URLs are. */
public class Link {
    /** How the link's bytes are read: NORMAL is a plain HTTP download. */
    public enum ReaderType {
        NORMAL
    }

    private final String url;
    private final ReaderType readerType;

    public Link(String url, ReaderType readerType) {
        this.url = url;
        this.readerType = readerType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Link && (url == null ? ((Link) o).url == null : url.equals(((Link) o).url));
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        // Gives the URL itself, which Order and ByteCount print.
        return url;
    }
}
