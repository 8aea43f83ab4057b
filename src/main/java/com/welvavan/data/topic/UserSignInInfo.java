/*
 * Holds four public int fields: the current streak, the missed days, the credits a make-up sign-in
 * costs and the streak it would give.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** The user's sign-in streak, and the missed days a make-up sign-in can fill for credits. */
public class UserSignInInfo extends SimpleBaseInfo {
    public int continueDays;
    public int cutDays;
    public int payCredits;
    /** The streak once the missed days are made up. */
    public int afterComplete;
}
