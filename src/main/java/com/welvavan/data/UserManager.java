/*
 * Holds the logged-in user for the whole app behind one instance. getLoginUserInfo reloads from
 * PreferenceHelper whenever the app context differs from the one last seen. saveUser and clearUser
 * write to the store first and then reset the cache. The small getters all go through
 * getLoginUserInfo and return null or 0 when nobody is logged in.
 */
package com.welvavan.data;

import android.content.Context;

import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.utils.PreferenceHelper;

/**
 * The logged-in user. It is kept as JSON in the app's preference store, so it survives restarts; the copy in
 * memory belongs to the app context it was read under.
 */
public class UserManager {
    private static final String KEY_LOGIN_USER = "login_user";
    private static final UserManager instance = new UserManager();

    /**
     * Compared by reference: a different context object forces the next read to reload.
     */
    private Context cachedContext;
    private LoginUserInfo cachedUser;

    public static UserManager getInstance() {
        return instance;
    }

    public synchronized LoginUserInfo getLoginUserInfo() {
        Context context = AppFramework.getInstance().getAppContext();
        if (context != cachedContext) {
            cachedContext = context;
            cachedUser = load();
        }
        return cachedUser;
    }

    public boolean isLogin() {
        LoginUserInfo user = getLoginUserInfo();
        // Both a user and a non-empty token are needed; a stored user with an empty token counts
        // as logged out.
        return user != null && user.token != null && !user.token.isEmpty();
    }

    public String getToken() {
        LoginUserInfo user = getLoginUserInfo();
        return user == null ? null : user.token;
    }

    public long getUserid() {
        LoginUserInfo user = getLoginUserInfo();
        return user == null ? 0 : user.userID;
    }

    public int getLevel() {
        LoginUserInfo user = getLoginUserInfo();
        return user == null ? 0 : user.level;
    }

    /** Reads the user again from the preference store. */
    public synchronized void refreshUser() {
        cachedContext = AppFramework.getInstance().getAppContext();
        cachedUser = load();
    }

    /** Keeps this user as the logged-in one. */
    public synchronized void saveUser(LoginUserInfo user) {
        // The cache keeps the caller's own object, so later changes to it show in memory but do
        // not reach the store until saveUser runs again.
        PreferenceHelper.getInstance().putString(KEY_LOGIN_USER, JsonHelper.toJson(user));
        cachedContext = AppFramework.getInstance().getAppContext();
        cachedUser = user;
    }

    /** Logs out: forgets the user. */
    public synchronized void clearUser() {
        PreferenceHelper.getInstance().remove(KEY_LOGIN_USER);
        cachedContext = AppFramework.getInstance().getAppContext();
        cachedUser = null;
    }

    private LoginUserInfo load() {
        // When nothing is stored this gives null, which the getters report as no user.
        String json = PreferenceHelper.getInstance().getString(KEY_LOGIN_USER, null);
        if (json == null) {
            return null;
        }
        return JsonHelper.fromJson(json, LoginUserInfo.class);
    }
}
