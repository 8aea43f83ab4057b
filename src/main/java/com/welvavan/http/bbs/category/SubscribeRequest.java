/*
 * Posts the category id and a follow flag sent as 1 or 0; the reply carries no data, so success is
 * told by its status alone.
 */
package com.welvavan.http.bbs.category;

import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;

/** Follows or unfollows a category. */
public class SubscribeRequest extends BaseRequest {
    private long catId;
    private boolean subscribe;

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    protected HttpRequest buildRequest() {
        // The boolean is sent as a number: 1 to follow, 0 to unfollow.
        return HttpManager.getInstance().url("/category/subscribe").post().param("cat_id", catId)
                .param("subscribe", subscribe ? 1 : 0).build();
    }

    @Override
    protected Object parseData(String body) {
        // No data: the response's data stays null even on success.
        return null;
    }
}
