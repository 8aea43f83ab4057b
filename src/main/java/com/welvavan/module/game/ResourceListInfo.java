/*
 * Maps a category list reply onto GameInfo entries; gameapps is initialised empty, so a fresh
 * instance holds no games.
 */
package com.welvavan.module.game;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of a resource category's list; start is the next page's offset. */
public class ResourceListInfo extends SimpleBaseInfo {
    public int start;
    public int more;
    public List<GameInfo> gameapps = new ArrayList<>();
}
