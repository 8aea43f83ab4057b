/*
 * Cancels the URL's download in StreamCore, then drops its record from DownloadRecordCache; with
 * deleteFiles it also deletes the order's file, its partial .tmp file and the file the record
 * points to, which for HPK orders is the unpacked APK.
 */
package com.welvavan.controller.stream.core;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.cache.DownloadRecordCache;
import com.welvavan.controller.stream.order.Order;

import java.io.File;

/** Removes orders: stops a running download and forgets the finished file, deleting it on request. */
public class OrderManager {
    private static final OrderManager instance = new OrderManager();

    public static OrderManager getInstance() {
        return instance;
    }

    public void removeOrder(Order order, boolean deleteFiles) {
        String url = order.getPrimaryLink().getUrl();
        StreamCore.getInstance().cancel(url);
        // Read before the removal so the recorded path is still known for deletion below.
        DownloadRecord record = DownloadRecordCache.getInstance().getRecord(url);
        DownloadRecordCache.getInstance().removeRecord(url);
        if (deleteFiles) {
            File file = order.getFile();
            file.delete();
            new File(file.getPath() + ".tmp").delete();
            if (record != null) {
                new File(record.dir, record.name).delete();
            }
        }
    }
}
