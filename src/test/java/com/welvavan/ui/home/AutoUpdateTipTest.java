/*
 * Checks that the home screen turns a recorded automatic update into a single toast. A game
 * package is downloaded to SUCCESS and handed to the installer. Its id is then written into the
 * pre_automatic_update_record preference. Opening HomeActivity must show the tip and leave the
 * record as an empty string. A second open, with the record set again, must show nothing.
 */
package com.welvavan.ui.home;

import android.content.Intent;

import com.welvavan.AppTest;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.GameDownloadTest;
import com.welvavan.resource.GameRequest;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A10: the home screen tells of auto-updated packages once they are downloaded and recorded. */
public class AutoUpdateTipTest extends AppTest {
    @Test
    public void homeScreenShowsTheTipForADownloadedRecordedUpdateOnce() {
        // Accepting the disclaimer first keeps its first-run dialog out of this test, as
        // HomeServerJobsTest also does before each test.
        AppSettings.getInstance().acceptRelief();
        GameInfo game = GameDownloadTest.listedGame(server, 1201);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        await("the update package", () -> ResourcePool.getInstance().getGameResourceState(game).getState()
                == ResourceState.State.SUCCESS);
        GameDownloadTest.awaitInstaller(org.robolectric.RuntimeEnvironment.getApplication());
        // The record holds comma-separated ids. Only 1201 has a downloaded package in this test,
        // and the list containing it is enough for the tip.
        PreferenceHelper.getInstance().putString("pre_automatic_update_record", "1204,1201");

        open(HomeActivity.class, new Intent());
        run(500);
        assertEquals("自动更新的应用已下载完成，可以去安装了", ShadowToast.getTextOfLatestToast());
        // The record is emptied to "" rather than removed, since the default passed here is null.
        assertEquals("", PreferenceHelper.getInstance().getString("pre_automatic_update_record", null));

        // The toast is reset so the first open's toast can't answer the assertNull below.
        ShadowToast.reset();
        PreferenceHelper.getInstance().putString("pre_automatic_update_record", "1201");
        open(HomeActivity.class, new Intent());
        run(500);
        assertNull("not again within a day", ShadowToast.getTextOfLatestToast());
    }
}
