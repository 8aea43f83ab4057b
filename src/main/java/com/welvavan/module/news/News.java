package com.welvavan.module.news;

/** A news item. */
public class News {
    public long infoId;
    public String title;
    public String content;
    public long publishTime;
}
