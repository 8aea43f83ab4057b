/*
 * Order.getFileName appends the extension, with a leading dot, when the order's name does not
 * already end with it.
 */
package com.welvavan.controller.stream.channel;

/** The file name extension of an order's file. */
public enum Suffix {
    APK("apk"),
    HPK("hpk"),
    ZIP("zip"),
    MP4("mp4");

    private final String extension;

    Suffix(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
