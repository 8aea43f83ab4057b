package com.welvavan.ui.download;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.resource.GameDownloadTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** E14: the upgrade dialog lists the installed apps with newer versions, and a row's button starts its download. */
public class UpgradeActivityTest extends AppTest {
    private final List<String> started = new ArrayList<>();
    private final CallbackHandler listener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            started.add(url);
        }
    };

    @Test
    public void dialogListsAppsWithUpdatesAndStartsOneDownload() {
        GameDownloadTest.installOnDevice(RuntimeEnvironment.getApplication(), "com.example.starrun", 10, "k");
        GameDownloadTest.installOnDevice(RuntimeEnvironment.getApplication(), "com.example.screenshot", 3, "k");
        EventNotifyCenter.add(OrderEvents.class, listener);
        UpgradeActivity screen = open(UpgradeActivity.class, new Intent());
        await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("有 1 个应用可以更新", ((TextView) screen.findViewById(R.id.tv_content)).getText());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("可更新的应用", ((TextView) dialog.findViewById(R.id.tvComPopDlgResName)).getText());
        GridView grid = (GridView) dialog.findViewById(R.id.lvComPopDlgItemList);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("星际跑酷", ((TextView) row.findViewById(R.id.nick)).getText().toString());
        assertEquals("1.0->1.2.0", ((TextView) row.findViewById(R.id.tv_version)).getText());
        assertEquals("18.6 MB", ((TextView) row.findViewById(R.id.size)).getText());
        assertEquals("版本说明：新增冬季赛道，修复了偶尔卡顿的问题。", ((TextView) row.findViewById(R.id.tv_crackdesc)).getText().toString().trim());

        row.findViewById(R.id.btn_download).performClick();
        assertEquals("开始下载星际跑酷", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await("the download", () -> started.contains(server.getBaseUrl() + "/files/com.example.starrun.apk"));
        EventNotifyCenter.remove(listener);
    }
}
