/*
 * One page of the preset backgrounds; this is the reply type that
 * ProfileManager.loadSpaceStyleList posts with event 625.
 */
package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of the preset space backgrounds: start is where the next page begins, more > 0 when there is one. */
public class SpaceStyleListInfo extends SimpleBaseInfo {
    public int start;
    public int more;
    public List<SpaceStyle> spacelist = new ArrayList<>();
    /** The ids of the presets the user has had as background. */
    public List<Integer> obtainedIds = new ArrayList<>();
}
