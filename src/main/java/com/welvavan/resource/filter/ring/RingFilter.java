/*
 * Builds a ringtone download order when the URL is non-empty and not already running. Unlike the
 * game and version filters, it sets the ring directory, keeps the URL's own file name and adds no
 * suffix or notification.
 */
package com.welvavan.resource.filter.ring;

import android.net.Uri;

import com.welvavan.AppPaths;
import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.RingRequest;
import com.welvavan.resource.RingResponse;

/**
 * Lets a ringtone download start when it has a URL not already downloading; the file goes into the
 * ringtone folder under the URL's file name.
 */
public class RingFilter {
    public void apply(RingRequest request, RingResponse response) {
        RingInfo info = request.getRingInfo();
        String url = info.downloadUrl;
        if (CollectionUtils.isEmpty(url) || StreamCore.getInstance().isRunning(url)) {
            return;
        }
        // A URL with no path segments gives null here, and the name then falls back to ring_ plus
        // the ring id, for example ring_42.
        String name = Uri.parse(url).getLastPathSegment();
        response.setOrder(new Order.Builder()
                .setDir(AppPaths.getRingDir())
                .setName(CollectionUtils.isEmpty(name) ? "ring_" + info.id : name)
                .setFileType(FileType.EMPTY)
                .setOrderType(Order.OrderType.RING)
                .addLink(url, Link.ReaderType.NORMAL)
                .build());
    }
}
