/*
 * Decides whether a game download may start and builds its order. It skips empty or running URLs
 * and picks HPK or APK from the URL path. It then creates or updates the game's ResDbInfo row,
 * keyed by appid, and sets the order on the response. The database row is written whenever the
 * filter accepts, before the caller can submit the order.
 */
package com.welvavan.resource.filter.game;

import android.net.Uri;

import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.GameRequest;
import com.welvavan.resource.GameResponse;

/**
 * Lets a game download start when the game has a download URL that is not already downloading:
 * writes the game's database record and gives the order (an HPK package when the URL's path ends
 * in ".hpk", else an APK) into the download folder.
 */
public class GameFilter {
    public void apply(GameRequest request, GameResponse response) {
        GameInfo info = request.getGameInfo();
        String url = info.downloadUrl;
        // Returning leaves the response empty and isSuccess false; a second request for a URL
        // already downloading makes no new order.
        if (CollectionUtils.isEmpty(url) || StreamCore.getInstance().isRunning(url)) {
            return;
        }
        // Only the path is tested, so a query such as ?v=2 after .hpk does not hide the extension;
        // lowercasing also accepts .HPK.
        String path = Uri.parse(url).getPath();
        boolean hpk = path != null && path.toLowerCase().endsWith(".hpk");

        ResDbInfo record = ResourceDbManager.getInstance().getRecord(info.appid);
        // No row yet for this appid, so a new one is started; an existing row is overwritten field
        // by field below.
        if (record == null) {
            record = new ResDbInfo();
            record.appid = info.appid;
        }
        record.apptitle = info.apptitle;
        record.packname = info.packname;
        record.versionCode = info.versionCode;
        record.downloadUrl = url;
        record.signature = info.signature;
        record.runType = info.runType;
        record.virtualAppName = info.virtualAppName;
        ResourceDbManager.getInstance().update(record);

        // Named appid_versionCode, for example 1024_7, so each version gets its own file name; the
        // game's signature travels with the order.
        response.setOrder(new Order.Builder()
                .setName(info.appid + "_" + info.versionCode)
                .setSuffix(hpk ? Suffix.HPK : Suffix.APK)
                .setFileType(hpk ? FileType.HPK : FileType.APK_OR_RPK)
                .setOrderType(Order.OrderType.GAME)
                .setSignature(info.signature)
                .setNotification(OrderNotification.create(info.apptitle))
                .addLink(url, Link.ReaderType.NORMAL)
                .build());
    }
}
