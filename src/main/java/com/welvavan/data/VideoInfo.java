package com.welvavan.data;

import com.google.gson.JsonParseException;
import com.welvavan.framework.base.json.JsonHelper;

/** The video of a topic as its "voice" JSON holds it: the cover's and the video's file ids, length and size. */
public class VideoInfo {
    public String imgfid;
    public String videofid;
    /** Where the video is played from; the server fills it in when it gives a topic. */
    public String videourl;
    public long length;
    public int width;
    public int height;
    public long videoSize;

    public VideoInfo(String imgfid, String videofid, long length) {
        this.imgfid = imgfid;
        this.videofid = videofid;
        this.length = length;
    }

    /** The video of a topic's voice; null when the topic has none. */
    public static VideoInfo convertFromString(String voice) {
        if (voice == null || voice.isEmpty()) {
            return null;
        }
        try {
            return JsonHelper.fromJson(voice, VideoInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
