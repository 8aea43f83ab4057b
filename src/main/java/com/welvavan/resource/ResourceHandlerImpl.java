/*
 * Keeps download statistics. recordFinished logs an analytics event with the order type and
 * status, and handle logs the resource's current state. reportProgress adds byte counts to an
 * in-memory sum and flushes that sum into the stored running total.
 */
package com.welvavan.resource;

import com.welvavan.Analytics;
import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.logger.Logger;
import com.welvavan.utils.PreferenceHelper;

import java.util.List;

/**
 * Download statistics: counts how orders end, per order type, and keeps the total of bytes
 * downloaded in the preferences ("download_bytes_total"), written at most every few seconds unless
 * forced.
 */
public class ResourceHandlerImpl implements ResourceHandler {
    private static final String TAG = "ResourceHandlerImpl";
    /**
     * Minimum gap in milliseconds between preference writes when a report is not forced.
     */
    private static final long SAVE_INTERVAL = 5000;

    /**
     * Bytes counted but not yet added to the stored total; only touched inside the synchronized
     * reportProgress.
     */
    private long unsavedBytes;
    /**
     * Starts at 0, so the first report carrying bytes is always written.
     */
    private long lastSave;

    @Override
    public void recordFinished(Order order, OrderState state) {
        Analytics.getInstance().logEvent("download_finished", order.getOrderType(), state.getStatus());
    }

    @Override
    public void handle(Order order, OrderState state) {
        Logger.i(TAG, "order %s ended %s, resource %s", order, state.getStatus(),
                ResourceStateManager.getOrderState(order));
    }

    @Override
    public synchronized void reportProgress(List<ByteCount> counts, boolean force) {
        for (ByteCount count : counts) {
            unsavedBytes += count.getBytes();
        }
        long now = System.currentTimeMillis();
        // Example: 300 bytes reported at t=2000 after a save at t=0 stay pending; a report at
        // t=5000 writes them along with its own bytes, and a forced report writes at once.
        if (unsavedBytes > 0 && (force || now - lastSave >= SAVE_INTERVAL)) {
            PreferenceHelper prefs = PreferenceHelper.getInstance();
            // Reads the stored total, adds the pending bytes and writes it back; the synchronized
            // method keeps two reports from losing each other's bytes.
            prefs.putLong("download_bytes_total", prefs.getLong("download_bytes_total", 0) + unsavedBytes);
            unsavedBytes = 0;
            lastSave = now;
        }
    }
}
