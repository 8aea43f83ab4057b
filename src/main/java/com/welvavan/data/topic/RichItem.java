/*
 * Holds one block of rich content, either text or a picture; the block cannot change once it is
 * built.
 */
package com.welvavan.data.topic;

/** One block of a rich topic's detail: a text, or a picture (ImageInfo). */
public class RichItem {
    /** A picture of a rich topic: where it is served, its size, and for a GIF the animated copy. */
    public static class ImageInfo {
        public String url;
        public int width;
        public int height;
        public String gifUrl;
    }

    private final String text;
    private final ImageInfo imageInfo;

    /**
     * Nothing here checks that only one of text and imageInfo is set; the caller decides.
     */
    public RichItem(String text, ImageInfo imageInfo) {
        this.text = text;
        this.imageInfo = imageInfo;
    }

    public String getText() {
        return text;
    }

    /** Null for a text block. */
    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
