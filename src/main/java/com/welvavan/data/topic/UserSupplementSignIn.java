/*
 * Holds one public int, the streak after a make-up sign-in.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** A make-up sign-in's result: the repaired streak. */
public class UserSupplementSignIn extends SimpleBaseInfo {
    public int continueDays;
}
