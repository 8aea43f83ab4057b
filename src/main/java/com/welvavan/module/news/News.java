/*
 * A plain news item as the server sends it; covers holds the cover picture addresses, and
 * coverType says how they are laid out.
 */
package com.welvavan.module.news;

import java.util.ArrayList;
import java.util.List;

/** A news item; in a list, its cover layout ("pic-1", "pic-2", "pic-3", "video-1", "video-2") and counts. */
public class News {
    public long infoId;
    public String title;
    public String content;
    public String coverType;
    public List<String> covers = new ArrayList<>();
    public long imgCount;
    public long cmtCount;
    /** Milliseconds since 1970. */
    public long publishTime;
}
