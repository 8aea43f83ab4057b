/*
 * Sends the category and user ids and reads the reply's signed field as a Boolean data value.
 * onSucceeded keeps that answer in a field the main thread can read once the done callback
 * arrives.
 */
package com.welvavan.http.bbs.category;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;

/** Asks whether the user already signed in today; the answer stays readable in {@link #isSignedToday()}. */
public class SignInRequest extends BaseRequest {
    private long catId;
    private long userId;
    /**
     * Volatile because onSucceeded writes it on the worker thread and callers read it on the main
     * thread.
     */
    private volatile boolean signedToday;

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The last answer: today's sign-in is done. */
    public boolean isSignedToday() {
        return signedToday;
    }

    @Override
    protected HttpRequest buildRequest() {
        return HttpManager.getInstance().url("/category/signin/status").param("cat_id", catId)
                .param("user_id", userId).build();
    }

    @Override
    protected Object parseData(String body) {
        // Only a value of 1 means signed; 0, a missing field or any other number gives false.
        return JsonHelper.fromJson(body, Status.class).signed == 1;
    }

    @Override
    protected void onSucceeded(Object data) {
        // The data here is always the Boolean that parseData returned.
        signedToday = (Boolean) data;
    }

    private static class Status extends SimpleBaseInfo {
        int signed;
    }
}
