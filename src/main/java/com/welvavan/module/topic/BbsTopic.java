package com.welvavan.module.topic;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of topics. */
public class BbsTopic extends SimpleBaseInfo {
    public String start;
    public int more;
    public List<TopicItem> posts = new ArrayList<>();
}
