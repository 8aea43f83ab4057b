/*
 * Reports a shortage of disk space during unpacking as a BaseError that carries the needed byte
 * count.
 */
package com.welvavan.framework.base.exception;

/** Unpacking needs more free space than the disk has. */
public class NoAvailableDiskSpaceException extends BaseError {
    private final long size;

    public NoAvailableDiskSpaceException(long size) {
        // The code is unzipError(21), which is 1021, so isUnzipError holds. There is no cause.
        super(unzipError(UNZIP_NO_DISK_SPACE), "needs " + size + " bytes of free space", null);
        this.size = size;
    }

    /** The space needed, in bytes. */
    public long getSize() {
        return size;
    }
}
