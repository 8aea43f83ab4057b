/*
 * Holds a sign-in's result in public int fields that callers read directly. Only firstSignToday is
 * private; it is read through isFirstSignToday, and no setter is shown.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** A daily sign-in's result: the streak, the experience it gave, and the next reward. */
public class UserSignIn extends SimpleBaseInfo {
    public int continueDays;
    public int experienceVal;
    /** Days still to sign in for the next reward (0: the top reward is reached) and that reward. */
    public int remainDaysToGetMoreExperiences;
    public int nextExperience;
    private boolean firstSignToday;

    /** Whether this was today's first sign-in, which counted. */
    public boolean isFirstSignToday() {
        return firstSignToday;
    }
}
