/*
 * Checks two download failures through ResourcePool and ThemeUtils while listening on OrderEvents.
 * First, a URL the server does not serve must end its order with event 515 and state FAILED.
 * Second, a file that downloads but is not a usable zip must finish unzipping with event 262 and
 * leave theme 3 neither downloaded nor loadable. themeOrder builds both orders the same way: named
 * after the URL's last segment, saved in the theme directory and read through a normal link.
 */
package com.welvavan.resource;

import com.welvavan.AppTest;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.StorageUtils;
import com.welvavan.utils.ThemeUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DownloadFailureTest extends AppTest {
    private final List<String> events = new ArrayList<>();
    private final CallbackHandler listener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderError(String url) {
            events.add("515 " + url);
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            events.add("262 " + url);
        }
    };

    @Test
    public void missingFileFailsTheOrderAndABadThemeZipLoadsNoTheme() {
        EventNotifyCenter.add(OrderEvents.class, listener);
        String missing = server.getBaseUrl() + "/files/no-such-theme.zip";
        ResourcePool.getInstance().startOrderDownload(themeOrder(missing));
        await("the order fails", () -> events.contains("515 " + missing));
        assertEquals(ResourceState.State.FAILED, ResourcePool.getInstance().getResourceStateByUrl(missing).getState());

        // Server files are stored as Base64 text. This one downloads without error, so the failure
        // can only come at the unzip step.
        server.getState().files.put("broken.zip", "bm90IGEgemlw");
        String broken = server.getBaseUrl() + "/files/broken.zip";
        ResourcePool.getInstance().startOrderDownload(themeOrder(broken));
        await("the broken zip is downloaded",
                () -> ResourcePool.getInstance().getResourceStateByUrl(broken).getState() == ResourceState.State.SUCCESS);
        // The unzip starts only after the download reaches SUCCESS. Even this failed unzip ends
        // with event 262, which the next wait relies on.
        ThemeUtils.unzipTheme(broken);
        await("the unzip ends", () -> events.contains("262 " + broken));
        assertFalse(ThemeUtils.isThemeDownloaded(3));
        assertNull(ThemeUtils.getLocalTheme(3));
        EventNotifyCenter.remove(listener);
    }

    private static Order themeOrder(String url) {
        // The order is named after the text after the last slash, so /files/broken.zip gives
        // broken.zip.
        return new Order.Builder().setName(url.substring(url.lastIndexOf('/') + 1)).setDir(StorageUtils.getThemeDir())
                .setFileType(FileType.EMPTY).setSuffix(Suffix.ZIP).addLink(url, Link.ReaderType.NORMAL).build();
    }
}
