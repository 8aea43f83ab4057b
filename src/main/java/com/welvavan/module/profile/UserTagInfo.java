/*
 * Reply of ProfileManager.requestUserTags, posted in event 1285, with the tags grouped in list.
 */
package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** The profile tags the user can choose from, by group, with the user's own marked selected. */
public class UserTagInfo extends SimpleBaseInfo {
    public List<UserTagGroup> list = new ArrayList<>();
}
