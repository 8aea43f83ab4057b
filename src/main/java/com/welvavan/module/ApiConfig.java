package com.welvavan.module;

/** Paths of the server's requests that are built where they are sent. */
public class ApiConfig {
    /** Whether the logged-in user may post (UserStatus). */
    public static final String USER_STATUS = "/user/status";
}
