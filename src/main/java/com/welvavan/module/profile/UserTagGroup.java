/*
 * One titled group of profile tags, holding its items as the server lists them.
 */
package com.welvavan.module.profile;

import java.util.ArrayList;
import java.util.List;

/** A group of profile tags; fid 0 holds the user's own tags. */
public class UserTagGroup {
    public int fid;
    public String title;
    public List<UserTagItem> userTagInfos = new ArrayList<>();
}
