/*
 * Works out a ResourceState on each call from the download core, the download record cache and the
 * file system, with no caching here. The type-specific getters only pick the URL field of their
 * info object and share one lookup order: running, then an existing file, then a recorded failure,
 * then INIT.
 */
package com.welvavan.resource;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.cache.DownloadRecordCache;
import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.version.VersionInfo;

import java.io.File;

/**
 * The state of a resource by its download URL: downloading or unpacking while the download core
 * runs it, SUCCESS while its recorded file exists, FAILED after a failed download, else INIT.
 */
public class ResourceStateManager {
    /**
     * Static helpers only; no instances.
     */
    private ResourceStateManager() {
    }

    public static ResourceState getStateByUrl(String url) {
        // A null URL yields INIT rather than throwing.
        if (url == null) {
            return new ResourceState(ResourceState.State.INIT, null);
        }
        StreamCore core = StreamCore.getInstance();
        // Checked first, so a URL being fetched again reports DOWNLOADING or UNZIP_START even when
        // an earlier file still exists.
        if (core.isRunning(url)) {
            return new ResourceState(core.isUnzipping(url) ? ResourceState.State.UNZIP_START
                    : ResourceState.State.DOWNLOADING, null);
        }
        DownloadRecord record = DownloadRecordCache.getInstance().getRecord(url);
        if (record != null) {
            File file = new File(record.dir, record.name);
            // A record whose file was deleted falls through, so it reports FAILED or INIT rather
            // than SUCCESS.
            if (file.exists()) {
                return new ResourceState(ResourceState.State.SUCCESS, file);
            }
        }
        // Checked after the file, so an old failure does not hide a file that exists now.
        if (core.getFailure(url) != null) {
            return new ResourceState(ResourceState.State.FAILED, null);
        }
        return new ResourceState(ResourceState.State.INIT, null);
    }

    /** Null when the order's URL has never been downloaded or is not downloading. */
    public static ResourceState getOrderState(Order order) {
        ResourceState state = getStateByUrl(order.getPrimaryLink().getUrl());
        return state.getState() == ResourceState.State.INIT ? null : state;
    }

    public static boolean isOrderReady(Order order) {
        // True only while the order's recorded file exists on disk and the URL is not running.
        return getStateByUrl(order.getPrimaryLink().getUrl()).getState() == ResourceState.State.SUCCESS;
    }

    public static ResourceState getGameState(GameInfo gameInfo) {
        return getStateByUrl(gameInfo.downloadUrl);
    }

    public static ResourceState getVersionState(VersionInfo versionInfo) {
        return getStateByUrl(versionInfo.url);
    }

    public static ResourceState getRingState(RingInfo ringInfo) {
        return getStateByUrl(ringInfo.downloadUrl);
    }
}
