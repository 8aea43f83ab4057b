/*
 * Read-only carrier for the upload reply: there are only getters, so each field stays null unless
 * it is filled from outside the constructor.
 */
package com.welvavan.data;

/** The server's answer to an upload: where the file is served (url) and its file id (fid); for a GIF also the animated copy. */
public class HTUploadInfo {
    private String url;
    private String fid;
    private String gifUrl;
    private String gifFid;

    public String getUrl() {
        return url;
    }

    public String getFid() {
        return fid;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getGifFid() {
        return gifFid;
    }
}
