package com.welvavan.data.topic;

/** A forum topic. */
public class TopicItem {
    private long postID;
    private String title;

    public long getPostID() {
        return postID;
    }

    public String getTitle() {
        return title;
    }
}
