/*
 * Sends a topic's new content to the server as a form POST and keeps only the msg field of the
 * reply as the data. Callers fill the setters and the two lists first; buildRequest then turns the
 * fields into the request and parseData reads the reply.
 */
package com.welvavan.http.bbs.topic;

import android.text.TextUtils;

import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.framework.base.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes a topic: its tag, title, detail (plain, or tagged for a rich topic), pictures (file ids) and the
 * users newly mentioned. The data of the answer is the server's message; a code 202 asks to keep the editor.
 */
public class TopicEditRequest extends BaseRequest {
    /**
     * The two ids are primitives, so they are always sent, as 0 when never set; a title or detail
     * left null is left out of the form by param.
     */
    private long postId;
    private long tagId;
    private String title;
    private String detail;
    /**
     * Filled through getImages, which hands out this list itself; buildRequest joins it with
     * commas, so ids 12 and 15 go as 12,15, and an empty list still sends the parameter with an
     * empty value.
     */
    private final List<String> images = new ArrayList<>();
    private final List<String> remindUserIds = new ArrayList<>();

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getRemindUserIds() {
        return remindUserIds;
    }

    @Override
    protected HttpRequest buildRequest() {
        // A form POST, since post() is called, so every value below goes in the body rather than
        // the query.
        return HttpManager.getInstance().url("/topic/edit").post()
                .param("post_id", postId)
                .param("tag_id", tagId)
                .param("title", title)
                .param("detail", detail)
                .param("images", TextUtils.join(",", images))
                .param("remind_users", TextUtils.join(",", remindUserIds))
                .build();
    }

    @Override
    protected Object parseData(String body) {
        return JsonHelper.fromJson(body, SimpleBaseInfo.class).msg;
    }
}
