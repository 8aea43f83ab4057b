/*
 * Plain field holder that UserManager keeps as JSON under one preference key.
 */
package com.welvavan.data;

import com.welvavan.module.profile.SpaceStyle;

/** The logged-in user as the server gives it at login (the reply's fields), with the session token. */
public class LoginUserInfo {
    public long userID;
    public String nick;
    public int age;
    public int gender;
    public String avatar;
    public int role;
    public long credits;
    public int level;
    /**
     * UserManager.isLogin treats a null or empty token as logged out.
     */
    public String token;
    public String signature;
    /** The space background: a preset's id and title, id 0 for the user's own picture; null when none is set. */
    public SpaceStyle space;
}
