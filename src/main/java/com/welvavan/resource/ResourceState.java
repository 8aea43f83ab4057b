/*
 * Immutable snapshot that pairs a State with the downloaded file, built by ResourceStateManager;
 * toString gives the state, followed by the file path when there is one.
 */
package com.welvavan.resource;

import java.io.File;

/** Where a downloadable resource stands, and its file once downloaded. */
public class ResourceState {
    public enum State {
        /** Not downloaded and not downloading. */
        INIT,
        DOWNLOADING,
        /**
         * Chosen while the download core reports the URL as unzipping.
         */
        UNZIP_START,
        SUCCESS,
        FAILED
    }

    private final State state;
    private final File file;

    public ResourceState(State state, File file) {
        this.state = state;
        this.file = file;
    }

    public State getState() {
        return state;
    }

    /** The downloaded file when the state is SUCCESS, else null. */
    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return state + (file != null ? " " + file : "");
    }
}
