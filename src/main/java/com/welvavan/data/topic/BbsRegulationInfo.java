/*
 * Holds the rules text and whether to show the tip.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** The forum's rules that a user reads before the first post. */
public class BbsRegulationInfo extends SimpleBaseInfo {
    public int showTip;
    public String announceText;

    /**
     * Only the value 1 shows the tip.
     */
    public boolean isShowBbsRegulationTip() {
        return showTip == 1;
    }
}
