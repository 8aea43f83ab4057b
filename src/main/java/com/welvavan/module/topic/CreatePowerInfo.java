/*
 * Answer of the create-power request, used both as the parsed server reply and as the per-user
 * record that TopicRequestManager.remember saves.
 */
package com.welvavan.module.topic;

import com.welvavan.module.SimpleBaseInfo;

import java.util.Map;

/**
 * What the user may post in a category: ispower 1 allows posting (else title and message say why), and
 * isvideo, isRich, isApp open the video, rich and app-share modes. The app keeps the last answer per user:
 * topicCats holds the categories that allow posting, topicHours the hour (DateUtil.getNowHour) of each answer, and
 * topicTipTitle / topicTipMsg a tip to show in place of the publisher. videosourl / videosomd5 name the
 * video recorder's plugin.
 */
public class CreatePowerInfo extends SimpleBaseInfo {
    public int ispower;
    public int isvideo;
    public int isRich;
    public int isApp;
    public String title;
    public String message;
    public String topicTipTitle;
    public String topicTipMsg;
    /**
     * Whatever the reply holds here is replaced by remember with the stored maps, which remember
     * then updates by category id.
     */
    public Map<Long, Integer> topicCats;
    public Map<Long, String> topicHours;
    public String videosourl;
    public String videosomd5;
}
