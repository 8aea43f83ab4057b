package com.welvavan.data;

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
    public String token;
}
