package com.welvavan.module.profile;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.module.ApiConfig;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;

/** The signed-in user's profile on the server. */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    /** Takes the user's current nick, level and credits from the server into the logged-in user. */
    public void refreshProfile() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        final long uid = UserManager.getInstance().getUserid();
        final HttpRequest request = HttpManager.getInstance().url("/profile").param("uid", uid).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                if (body == null || !JsonHelper.fromJson(body, SimpleBaseInfo.class).isSucc()) {
                    return;
                }
                LoginUserInfo profile = JsonHelper.fromJson(body, LoginUserInfo.class);
                LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
                if (user != null && user.userID == uid) {
                    profile.token = user.token;
                    UserManager.getInstance().saveUser(profile);
                }
            }
        });
    }

    /** Sends the device's position: ModuleEvents 1290 (boolean isSucc, SimpleBaseInfo info). */
    public void updateLocation(double longitude, double latitude) {
        final HttpRequest request = HttpManager.getInstance().url("/profile/location").post()
                .param("longitude", longitude).param("latitude", latitude).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                SimpleBaseInfo info = body == null ? null : JsonHelper.fromJson(body, SimpleBaseInfo.class);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1290, info != null && info.isSucc(), info);
            }
        });
    }

    /** Whether the user may post: ModuleEvents 1798 (long uid, boolean succ, UserStatus status). */
    public void requestUserStatus(final long uid) {
        final HttpRequest request = HttpManager.getInstance().url(ApiConfig.USER_STATUS).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                UserStatus status = body == null ? null : JsonHelper.fromJson(body, UserStatus.class);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1798, uid, status != null && status.isSucc(), status);
            }
        });
    }
}
