/*
 * Plain data for a topic's single video, holding the local clip's details and the server
 * addresses.
 */
package com.welvavan.module.picture;

/**
 * The video of a topic: the local clip (path, length in milliseconds, size in pixels and bytes) and, once
 * uploaded, the video's and its cover's addresses and file ids. A video already on the server has id -1.
 */
public class VideoUnit {
    public long id;
    public String localPath;
    public long length;
    public int width;
    public int height;
    public long size;
    public String url;
    public String fid;
    public String imgurl;
    public String imgfid;
}
