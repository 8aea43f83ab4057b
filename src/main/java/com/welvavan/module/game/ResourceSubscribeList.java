/*
 * Maps a subscription list reply in which each entry is a GameInfo plus a flag.
 */
package com.welvavan.module.game;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of the resources the user subscribed to; start is the next page's offset. */
public class ResourceSubscribeList extends SimpleBaseInfo {
    public int start;
    public int more;
    public List<SubscribeApp> appLists = new ArrayList<>();

    /** A subscribed resource; subscribed turns false once the user unsubscribes. */
    public static class SubscribeApp extends GameInfo {
        /**
         * Starts true in a new instance.
         */
        public boolean subscribed = true;
    }
}
