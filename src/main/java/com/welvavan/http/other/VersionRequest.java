/*
 * Builds a GET with the app's package name, version code and channel, and parses the reply into an
 * UpdateInfo.
 */
package com.welvavan.http.other;

import android.content.Context;

import com.welvavan.HTApplication;
import com.welvavan.data.UpdateInfo;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.http.HttpManager;
import com.welvavan.http.base.BaseRequest;
import com.welvavan.http.request.HttpRequest;

/** Asks the server for the app's newest version; sends this app's package, version code and channel. */
public class VersionRequest extends BaseRequest {
    @Override
    protected HttpRequest buildRequest() {
        Context context = AppFramework.getInstance().getAppContext();
        // A GET, since post() is not called: the three values go in the query string, and a null
        // channel is left out by param.
        return HttpManager.getInstance().url("/version/check")
                .param("package", AndroidApkPackage.getPackageName(context))
                .param("versionCode", AndroidApkPackage.getVersionCode(context))
                .param("channel", HTApplication.getChannel())
                .build();
    }

    @Override
    protected Object parseData(String body) {
        return JsonHelper.fromJson(body, UpdateInfo.class);
    }
}
