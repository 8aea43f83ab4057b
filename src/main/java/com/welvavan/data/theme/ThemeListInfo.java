/*
 * Holds one page of themes, the paging values and the ids of the themes the user owns.
 */
package com.welvavan.data.theme;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of the theme catalogue: start is where the next page begins, more > 0 when there is one. */
public class ThemeListInfo extends SimpleBaseInfo {
    public int start;
    public int more;
    /**
     * Starts empty rather than null.
     */
    public List<ThemeStyle> list = new ArrayList<>();
    /** The ids of the themes the user owns. */
    public List<Integer> obtainedIds = new ArrayList<>();
}
