/*
 * Runs ParallelGameMgrActivity over a game put into the virtual space. Before each test the shell
 * package is installed on the device and game 1202 is downloaded with virtual install on. Setup
 * waits for the game's record to show reserve2 as 1, then writes a save file into the game's data
 * directory. The tests tap the single grid cell, or long-press it and pick a menu entry. They
 * check intents started on the application, broadcasts, toasts, the save file and ParallelCore's
 * installed list. After each test the flags are reset and every virtual package is uninstalled.
 */
package com.welvavan.ui.parallel;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.parallel.ParallelEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.GameDownloadTest;
import com.welvavan.resource.GameRequest;
import com.welvavan.resource.ResourcePool;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.ParallelUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E12: the virtual space manager's grid and the actions of its long-press menu, on the stand-in engine. */
public class ParallelSpaceTest extends AppTest {
    private Application app;
    /**
     * The save file written in setup; clearing data must delete it.
     */
    private File data;

    @Before
    public void installGameInVirtualSpace() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Virtual space support and virtual install are switched on before the download starts so
        // the game goes into the virtual space.
        ParallelEnvironment.setSupported(true);
        ResourcePool.getInstance().setVirtualInstallEnabled(true);
        GameDownloadTest.installOnDevice(app, "com.example.pixelfarm.shell", 1, "shell");
        GameInfo game = GameDownloadTest.listedGame(server, 1202);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        // reserve2 of game 1202's record reaching 1 marks the virtual install as done; the record
        // can be null until the download writes it, hence the null check first.
        await("the virtual install", () -> ResourceDbManager.getInstance().getRecord(1202) != null
                && ResourceDbManager.getInstance().getRecord(1202).reserve2 == 1);
        // getDataDir gives the game's directory inside the virtual space; mkdirs creates it so the
        // write below can succeed.
        data = new File(ParallelCore.getInstance().getDataDir("com.example.pixelfarm"), "save.dat");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "level 7".getBytes());
    }

    @After
    public void leaveVirtualSpace() {
        ParallelEnvironment.setSupported(false);
        ParallelEnvironment.setPluginRequired(false);
        ResourcePool.getInstance().setVirtualInstallEnabled(false);
        // Uninstalls each package ParallelCore still lists so no virtual install carries into the
        // next test.
        for (String pkg : ParallelCore.getInstance().getInstalledPackages()) {
            ParallelCore.getInstance().uninstallApp(pkg, 0);
        }
    }

    @Test
    public void managerLaunchesAddsShortcutReinstallsClearsDataAndUninstalls() {
        ParallelGameMgrActivity screen = open(ParallelGameMgrActivity.class, new Intent());
        View cell = firstCell(screen);
        assertEquals("像素农场", ((TextView) cell.findViewById(R.id.apkname)).getText());

        cell.performClick();
        // The game is launched through the application, so the intent is read from the
        // application's shadow and not the screen's.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(ParallelGameLauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.pixelfarm", launch.getStringExtra("packageName"));

        menu(cell, R.id.ll_create_shortcut);
        // The newest broadcast is the shortcut request sent by the menu entry.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("像素农场", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // run(1200) lets scheduled work run before the toast is checked; the toast assertion
        // depends on it.
        run(1200);
        assertEquals("已在桌面创建快捷方式", ShadowToast.getTextOfLatestToast());

        menu(cell, R.id.ll_common_install);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Deleting the installer file named by the intent makes the next try report that the
        // package is gone.
        new File(install.getData().getPath()).delete();
        menu(cell, R.id.ll_common_install);
        assertEquals("安装包已经被删除啦!", ShadowToast.getTextOfLatestToast());

        menu(cell, R.id.ll_clear_data);
        // Confirming with the dialog's right-hand choice clears the data: the save file is gone
        // while the game stays installed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_choice).performClick();
        assertEquals("清除数据成功", ShadowToast.getTextOfLatestToast());
        assertFalse(data.exists());
        assertTrue(ParallelCore.getInstance().isInstalled("com.example.pixelfarm"));

        menu(cell, R.id.ll_uninstall);
        // Confirming the uninstall removes the game from ParallelCore and resets its database
        // record, its stored app id and the grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_choice).performClick();
        assertFalse(ParallelCore.getInstance().isInstalled("com.example.pixelfarm"));
        assertEquals(0, ResourceDbManager.getInstance().getRecord(1202).reserve2);
        assertEquals(0, AppSettings.getInstance().getVirtualInstallAppId("com.example.pixelfarm"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.page_list)).getAdapter().getCount());
    }

    @Test
    public void missingPluginIsOfferedBeforeTheGameStarts() {
        // With the plugin required, tapping the game shows a dialog instead of launching it, and
        // confirming starts the installer for the plugin APK.
        ParallelEnvironment.setPluginRequired(true);
        ParallelGameMgrActivity screen = open(ParallelGameMgrActivity.class, new Intent());
        firstCell(screen).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals("运行这个游戏需要先安装游戏插件，是否安装？", message.getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_choice).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(ParallelUtils.getPluginApkPath(), install.getData().getPath());
    }

    private static View firstCell(ParallelGameMgrActivity screen) {
        ListView grid = (ListView) screen.findViewById(R.id.page_list);
        // Waits for one row; its second slot layout_2 is invisible since only one app is listed,
        // and the first slot layout_1 is the cell used for taps.
        await("the virtual space's apps", () -> grid.getChildCount() == 1);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.layout_2).getVisibility());
        return grid.getChildAt(0).findViewById(R.id.layout_1);
    }

    /** Long-presses the cell and picks the menu's entry. */
    private static void menu(View cell, int entry) {
        // The long press shows the menu as a dialog, and the entry is clicked inside the latest
        // dialog.
        cell.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }
}
