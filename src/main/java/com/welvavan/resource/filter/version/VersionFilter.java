/*
 * Builds the app-update order when the release URL is non-empty and not already downloading;
 * otherwise the response stays empty and isSuccess is false.
 */
package com.welvavan.resource.filter.version;

import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.resource.VersionRequest;
import com.welvavan.resource.VersionResponse;
import com.welvavan.version.VersionInfo;

/** Lets the app's update download start when the release has a URL not already downloading. */
public class VersionFilter {
    public void apply(VersionRequest request, VersionResponse response) {
        VersionInfo info = request.getVersionInfo();
        if (CollectionUtils.isEmpty(info.url) || StreamCore.getInstance().isRunning(info.url)) {
            return;
        }
        // Named packname_versioncode, so version 120 gives packname_120, with an APK suffix and a
        // fixed notification title.
        response.setOrder(new Order.Builder()
                .setName(info.packname + "_" + info.versioncode)
                .setSuffix(Suffix.APK)
                .setFileType(FileType.APK_OR_RPK)
                .setOrderType(Order.OrderType.VERSION)
                .setNotification(OrderNotification.create("版本更新"))
                .addLink(info.url, Link.ReaderType.NORMAL)
                .build());
    }
}
