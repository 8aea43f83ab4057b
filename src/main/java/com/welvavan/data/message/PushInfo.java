/*
 * Holds the list of pending pushes; each Push carries its kind, texts and item id and, for
 * messages, the unread counts.
 */
package com.welvavan.data.message;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's pending pushes, as the server hands them over. */
public class PushInfo extends SimpleBaseInfo {
    /**
     * Starts empty rather than null.
     */
    public List<Push> pushes = new ArrayList<>();

    /** One push: its kind (message, game, topic, news, action), texts, the item's id and the push model. */
    public static class Push {
        public String type;
        public String title;
        public String content;
        public long id;
        public int model;
        /** A message push's unread counts. */
        public MsgCounts counts;
    }
}
