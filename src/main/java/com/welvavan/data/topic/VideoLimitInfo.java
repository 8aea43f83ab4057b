/*
 * Holds two public long limits on a topic's video, read directly by callers.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** How long (milliseconds) and how big (bytes) a topic's video may be. */
public class VideoLimitInfo extends SimpleBaseInfo {
    public long length;
    public long size;
}
