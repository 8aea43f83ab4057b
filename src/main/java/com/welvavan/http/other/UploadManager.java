/*
 * Sends one local file as the raw body of a POST to the path from getUploadPath and parses the
 * reply into an HTUploadInfo; subclasses change only that path.
 */
package com.welvavan.http.other;

import com.welvavan.data.HTUploadInfo;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;

/**
 * Uploads one picture file; the answer's data is its HTUploadInfo. The index names the picture among the
 * caller's, so that the answer finds its picture again.
 */
public class UploadManager extends BaseRequest {
    /**
     * Kept only for the caller to read back through getIndex; it never goes to the server.
     */
    private int index;
    private String filePath;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The server path that takes this kind of file. */
    protected String getUploadPath() {
        return "/upload/image";
    }

    @Override
    protected HttpRequest buildRequest() {
        // No parameters are added, so the query string stays empty; with filePath unset the
        // builder has no file and the request goes as a GET with no body.
        return HttpManager.getInstance().url(getUploadPath()).file(filePath).build();
    }

    @Override
    protected Object parseData(String body) {
        return JsonHelper.fromJson(body, HTUploadInfo.class);
    }
}
