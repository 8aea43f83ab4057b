/*
 * Maps a spec list reply onto plain items. speclist is initialised empty, so a fresh instance
 * holds no entries rather than null.
 */
package com.welvavan.module.area.detail;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A game area's spec list: logo, name and description of each entry. */
public class GameDetailSpecInfo extends SimpleBaseInfo {
    public List<GameDetailSpecItemInfo> speclist = new ArrayList<>();

    public static class GameDetailSpecItemInfo {
        public String logo;
        public String desc;
        public String name;
    }
}
