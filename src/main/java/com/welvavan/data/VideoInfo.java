/*
 * Video holder built either in code or from JSON; convertFromString turns the stored string back
 * into an object.
 */
package com.welvavan.data;

import com.google.gson.JsonParseException;
import com.welvavan.framework.base.json.JsonHelper;

/**
 * The video of a video topic, kept as JSON in the topic's "voice": the cover's and the video's file ids,
 * their addresses as the server gives them, the length (µs), size (bytes) and frame size.
 */
public class VideoInfo {
    public String imgfid;
    public String videofid;
    public String imgurl;
    public String videourl;
    public long length;
    public long videoSize;
    public int width;
    public int height;

    /**
     * Only the file ids and the length are set; the addresses stay null, and the size and frame
     * size stay 0.
     */
    public VideoInfo(String imgfid, String videofid, long length) {
        this.imgfid = imgfid;
        this.videofid = videofid;
        this.length = length;
    }

    /** The video of the JSON, or null when there is none or it is not a video's JSON. */
    public static VideoInfo convertFromString(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JsonHelper.fromJson(json, VideoInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
