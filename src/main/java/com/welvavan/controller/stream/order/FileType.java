/*
 * StreamCore unpacks only HPK; every other type is kept as downloaded.
 */
package com.welvavan.controller.stream.order;

/** What an order's file is; HPK packages (an APK with its data, zipped) are unpacked after the download. */
public enum FileType {
    APK_OR_RPK,
    HPK,
    MP4,
    EMPTY
}
