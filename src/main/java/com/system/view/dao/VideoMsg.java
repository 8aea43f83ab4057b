/*
 * An immutable record of one media-store video, built by the video loader from its id, file path
 * and matching thumbnail id.
 */
package com.system.view.dao;

/** One video of the device's media store. */
public class VideoMsg {
    private final long id;
    private final String path;
    private final long thumbnailId;

    public VideoMsg(long id, String path, long thumbnailId) {
        this.id = id;
        this.path = path;
        this.thumbnailId = thumbnailId;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** The media store's thumbnail of the video, 0 when it has none. */
    public long getThumbnailId() {
        return thumbnailId;
    }
}
