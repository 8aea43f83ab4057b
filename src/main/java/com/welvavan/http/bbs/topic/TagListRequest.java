/*
 * Requests the captcha endpoint and returns, as the response data, the captcha picture's address
 * from the reply.
 */
package com.welvavan.http.bbs.topic;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;

/** Asks whether the user must answer a captcha to post; the data is the captcha picture's address, "" for none. */
public class TagListRequest extends BaseRequest {
    @Override
    protected HttpRequest buildRequest() {
        return HttpManager.getInstance().url("/topic/captcha").build();
    }

    @Override
    protected Object parseData(String body) {
        String url = JsonHelper.fromJson(body, Captcha.class).captcha;
        // A missing captcha is mapped to "", so callers can test the data for emptiness without
        // checking for null.
        return url == null ? "" : url;
    }

    private static class Captcha extends SimpleBaseInfo {
        String captcha;
    }
}
