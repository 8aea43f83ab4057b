/*
 * Attaches an int error code to a checked exception. Its static helpers move unpack-step codes
 * into a separate range above 1000 and back again.
 */
package com.welvavan.framework.base.exception;

/**
 * A failed download or unpack with its error code. An unpack error's code is {@link #unzipError}
 * of the unpack step's own code, so one int tells both kinds apart.
 */
public class BaseError extends Exception {
    /** The download failed for another reason: an error answer from the server or a file not written. */
    public static final int DOWNLOAD_FAILED = 1;
    /** The connection could not be made or broke off. */
    public static final int INTERRUPTED = 2;

    /** Unpack step codes. */
    public static final int UNZIP_FAILED = 1;
    public static final int UNZIP_NO_DISK_SPACE = 21;
    public static final int UNZIP_CREATE_DIR = 34;
    public static final int UNZIP_FILE_NOT_FOUND = 41;
    public static final int UNZIP_DELETE_EXIST_FILE = 42;

    private static final int UNZIP_BASE = 1000;

    private final int errorCode;

    public BaseError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static int unzipError(int unzipCode) {
        return UNZIP_BASE + unzipCode;
    }

    public static boolean isUnzipError(int errorCode) {
        // The test is strictly between 1000 and 2000. unzipError(21) gives 1021, which passes.
        // DOWNLOAD_FAILED and INTERRUPTED stay below the range and fail, even though UNZIP_FAILED
        // and DOWNLOAD_FAILED share the value 1.
        return errorCode > UNZIP_BASE && errorCode < 2 * UNZIP_BASE;
    }

    public static int getUnzipErrorCode(int errorCode) {
        // There is no range check: 1021 gives 21, but a download code such as 2 gives -998, so
        // call isUnzipError first.
        return errorCode - UNZIP_BASE;
    }

    public static boolean isInterruptError(int errorCode) {
        // Compares only with INTERRUPTED, so an unpack code is never taken as an interruption.
        return errorCode == INTERRUPTED;
    }
}
