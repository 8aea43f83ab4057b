/*
 * Builds the login form POST and, on success, stores the returned user and raises an event on the
 * UI thread. loginType picks which pair of credentials the form carries; the setters of the other
 * pair have no effect on the request.
 */
package com.welvavan.http.loginAndRegister;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ModuleEvents;

/**
 * Logs in: type 0 with account and password, type 1 with the Xiaomi account's uid and session. On success the
 * user is kept by {@link UserManager}, event 545 () tells the screens, and the data is the {@link LoginUserInfo}.
 */
public class LoginRequest extends BaseRequest {
    private int loginType;
    private String account;
    private String password;
    private long uid;
    private String sessionId;

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected HttpRequest buildRequest() {
        HttpRequest.Builder builder = HttpManager.getInstance().url("/account/login").post()
                .param("loginType", loginType);
        // Only type 1 sends uid and sessionId; any other value, 0 or not, sends account and
        // password, and a null one of those is left out by param.
        if (loginType == 1) {
            builder.param("uid", uid).param("sessionId", sessionId);
        } else {
            builder.param("account", account).param("password", password);
        }
        return builder.build();
    }

    @Override
    protected Object parseData(String body) {
        return JsonHelper.fromJson(body, LoginUserInfo.class);
    }

    @Override
    protected void onSucceeded(Object data) {
        // The user is saved before the event is posted, so a listener that reads UserManager runs
        // after the save call has returned.
        UserManager.getInstance().saveUser((LoginUserInfo) data);
        EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 545);
    }
}
