/*
 * Covers the work HomeActivity does with the test server after it opens. This includes version
 * checks and update downloads, clearing old update packages, and account refresh and expiry. It
 * also covers Mi-channel sign-in, theme and night-mode tab bars, the notification guide,
 * lock-screen and discovery-dot config, and the server-chosen first page. The disclaimer is
 * accepted before each test so these jobs run without it. Helpers find dialogs by their tv_title
 * text, fragments by class, and the installer intent by the apk MIME type. Checks await because
 * the server's answers arrive after the screen opens.
 */
package com.welvavan.ui.home;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.AppPaths;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.StorageUtils;
import com.welvavan.utils.ThemeUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.ServerState;

import static com.welvavan.ui.home.HomeActivityTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeServerJobsTest extends AppTest {
    /**
     * This is the application context. Its started-activity queue receives the installer, settings
     * and login intents, since those start from the application rather than the activity.
     */
    private Application app;

    @Before
    public void acceptDisclaimer() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().acceptRelief();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        open(HomeActivity.class, new Intent());
        // The dialog appears only once the version check has answered, so it is awaited rather
        // than asserted.
        await("the update dialog", () -> dialogTitled("发现新版本") != null);
        dialogTitled("发现新版本").findViewById(R.id.tv_confirm).performClick();

        Intent install = awaitInstaller();
        // The installer's data URI points to the downloaded file, which must sit in the app's
        // download dir.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath().startsWith(AppPaths.getDownloadDir()));
        // The server state keeps files Base64-encoded, so the decoded bbs-1.1.apk entry must equal
        // the downloaded bytes exactly.
        assertArrayEquals(Base64.getDecoder().decode(server.getState().files.get("bbs-1.1.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void ignoredOrEqualVersionIsNotOffered() {
        open(HomeActivity.class, new Intent());
        await("the update dialog", () -> dialogTitled("发现新版本") != null);
        // tv_other ignores the offered version, saving its code, here 2, under
        // ignore_current_version. The next open, after five seconds, offers nothing.
        dialogTitled("发现新版本").findViewById(R.id.tv_other).performClick();
        assertEquals(2, PreferenceHelper.getInstance().getLong("ignore_current_version", 0));

        ShadowDialog.reset();
        open(HomeActivity.class, new Intent());
        run(5000);
        assertNull(dialogTitled("发现新版本"));

        // The server's code is set to 1 and the ignore record removed. If no dialog appears, a
        // version that is not newer is not offered even without an ignore record.
        server.getState().findVersion("com.welvavan.bbs").versionCode = 1;
        PreferenceHelper.getInstance().remove("ignore_current_version");
        open(HomeActivity.class, new Intent());
        run(5000);
        assertNull(dialogTitled("发现新版本"));
    }

    @Test
    public void staleUpdatePackagesAreClearedAtStart() throws Exception {
        // Three one-byte files are written: the dialog update's package named by package and
        // version code, the tool update's floor.apk, and a game package. Only the two update
        // packages are deleted at start, and the game's file is kept.
        File dialogPackage = new File(AppPaths.getDownloadDir() + "com.welvavan.bbs_2.apk");
        File toolPackage = new File(AppPaths.getDownloadDir() + "floor.apk");
        File game = new File(AppPaths.getDownloadDir() + "1201_12.apk");
        for (File file : new File[]{dialogPackage, toolPackage, game}) {
            Files.write(file.toPath(), new byte[]{1});
        }
        open(HomeActivity.class, new Intent());
        run(2100);
        assertFalse(dialogPackage.exists());
        assertFalse(toolPackage.exists());
        assertTrue(game.exists());
    }

    @Test
    public void updateCheckWithoutToolConfigOffersTheDownloadDialog() {
        // newUpdate = 0 takes the other update path. A 版本更新 dialog shows the first server
        // version's message and downloads to floor.apk in the download dir.
        server.getState().config.newUpdate = 0;
        open(HomeActivity.class, new Intent());
        await("the update dialog", () -> dialogTitled("版本更新") != null);
        Dialog dialog = dialogTitled("版本更新");
        assertEquals(server.getState().versions.get(0).message, ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent install = awaitInstaller();
        assertEquals(AppPaths.getDownloadDir() + "floor.apk", install.getData().getPath());
    }

    @Test
    public void signedInAccountIsRefreshedAndItsUnreadCountShows() {
        ServerState.User user = server.getState().findUserById(10001);
        login(user);
        // The level is raised on the server after the local login. A local level of 6 therefore
        // shows the account was fetched again, and the server's unread counts then show the forum
        // tip.
        user.level = 6;
        HomeActivity home = open(HomeActivity.class, new Intent());
        await("the account is refreshed", () -> UserManager.getInstance().getLevel() == 6);
        await("the forum tab's tip shows the unread messages",
                () -> home.findViewById(R.id.bbs_tip).getVisibility() == View.VISIBLE);
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void expiredLoginSendsTheUserToSignInAgain() {
        ServerState.User user = server.getState().findUserById(10001);
        login(user);
        // The saved token no longer matches the server's, so the account check fails. The app logs
        // out, toasts, and starts LoginActivity from the application context.
        user.token = "issued-elsewhere";
        HomeActivity home = open(HomeActivity.class, new Intent());
        await("the login screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xiaomiChannelSignsInWithTheDevicesMiAccount() throws Exception {
        // The install channel comes from the manifest meta-data and is changed on the shadow
        // package info. The MIUI version property is set so the device reads as MIUI.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("InstallChannel", "tool_xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        // The last stored Mi uid equals the signed-in account's uid, and the await expects the
        // server to sign in user 10002 for that account.
        AppSettings.getInstance().setLastMiUid(660012345L);
        MiCommplatform.getInstance().setSignedInAccount(new MiAccountInfo(660012345L, "mi-5e1d7a2c9b"));
        try {
            open(HomeActivity.class, new Intent());
            await("the Mi account's user is logged in", () -> UserManager.getInstance().getUserid() == 10002);
            assertEquals("兰兰", UserManager.getInstance().getLoginUserInfo().nick);
        } finally {
            // The signed-in account is cleared in finally because MiCommplatform is a shared
            // instance, and the account would otherwise carry into later tests.
            MiCommplatform.getInstance().setSignedInAccount(null);
        }
    }

    @Test
    public void dressedUpThemeShowsOnTheBottomBarAndNightModeRelaysIt() {
        // The theme zip is downloaded through ResourcePool and unzipped before the home opens, so
        // theme 3 is on disk when the signed-in user's theme is applied.
        String url = server.getBaseUrl() + "/files/theme-3.zip";
        ResourcePool.getInstance().startOrderDownload(new Order.Builder().setName("theme-3").setDir(StorageUtils.getThemeDir())
                .setFileType(FileType.EMPTY).setSuffix(Suffix.ZIP).addLink(url, Link.ReaderType.NORMAL).build());
        await("the theme is downloaded",
                () -> ResourcePool.getInstance().getResourceStateByUrl(url).getState() == ResourceState.State.SUCCESS);
        ThemeUtils.unzipTheme(url);
        await("the theme is unzipped", () -> ThemeUtils.isThemeDownloaded(3));

        login(server.getState().findUserById(10001));
        HomeActivity home = open(HomeActivity.class, new Intent());
        PipelineView barBackground = (PipelineView) home.findViewById(R.id.img_tab_bg);
        await("the theme's bar background", () -> barBackground.getVisibility() == View.VISIBLE);
        assertEquals(3, ThemeUtils.getCurrentTheme().id);
        View tabIcon = home.findViewById(R.id.img_bbs);
        // Theme tab icons are 50 dp wide. The pixel width is 50 × density + 0.5 cut to an int, so
        // density 1.5 gives 75.5, which becomes 75.
        await("the theme's tab icons", () -> tabIcon.getLayoutParams().width == (int) (50 * app.getResources().getDisplayMetrics().density + 0.5f));

        // In night mode the theme's bar stays visible and the icon keeps the theme image.
        // getCreatedFromResId is −1 because that drawable was not built from a resource. The home
        // container switches to night_background.
        d.setMode(d.MODE_NIGHT);
        run(500);
        assertEquals(View.VISIBLE, barBackground.getVisibility());
        ImageView forumIcon = (ImageView) tabIcon;
        assertEquals("the theme's image stays on the tab", -1, shadowOf(forumIcon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getColor(R.color.night_background), ((android.graphics.drawable.ColorDrawable)
                home.findViewById(R.id.container_home).getBackground()).getColor());
        // Day mode is set back so later tests start in it.
        d.setMode(d.MODE_DAY);
    }

    @Test
    public void nightModeRelaysTheDefaultBar() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        ImageView tabIcon = (ImageView) home.findViewById(R.id.img_src);
        d.setMode(d.MODE_NIGHT);
        run(100);
        // Without a theme the tab icons are resource drawables that switch between the night and
        // day variants with the mode.
        assertEquals(R.drawable.home_tab_res_night, shadowOf(tabIcon.getDrawable()).getCreatedFromResId());
        d.setMode(d.MODE_DAY);
        run(100);
        assertEquals(R.drawable.home_tab_res, shadowOf(tabIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationGuideShowsOnceWithinItsDaysAndOpensTheSettings() {
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // With notifications off the guide appears. tv_right_choice opens the app's details
        // settings page for package:com.welvavan.bbs, and a second open shows no guide.
        notifications.setNotificationsEnabled(false);
        open(HomeActivity.class, new Intent());
        await("the notification guide", () -> dialogTitled("温馨提示") != null);
        dialogTitled("温馨提示").findViewById(R.id.tv_right_choice).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.welvavan.bbs", settings.getDataString());

        ShadowDialog.reset();
        open(HomeActivity.class, new Intent());
        run(1000);
        assertNull(dialogTitled("温馨提示"));
    }

    @Test
    public void lockScreenConfigAndDiscoveryDotFollowTheServer() {
        // lockScreenOpen = 1 from the server must be stored as lock_screen_enabled. The discovery
        // dot still shows even though the red dot was marked hidden beforehand.
        server.getState().home.lockScreenOpen = 1;
        AppSettings.getInstance().setRedDotHidden(true);
        HomeActivity home = open(HomeActivity.class, new Intent());
        await("the lock-screen config", () -> AppSettings.getInstance().isHomeConfigLoaded());
        assertTrue(PreferenceHelper.getInstance().getBoolean("lock_screen_enabled", false));
        await("the discovery dot", () -> home.findViewById(R.id.desc_tip).getVisibility() == View.VISIBLE);

        // With newThemes = 0 on the server, the next home leaves the discovery dot gone.
        server.getState().home.newThemes = 0;
        HomeActivity again = open(HomeActivity.class, new Intent());
        run(1000);
        assertEquals(View.GONE, again.findViewById(R.id.desc_tip).getVisibility());
    }

    @Test
    public void xiaomiFloorChannelLetsTheServerChooseTheFirstPage() {
        // The floor_xiaomi channel lets the server's home config choose page 0. By default that is
        // SelectionFragment under the 首页 label, and it is ResourceFragment once recommend is
        // "resource".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("InstallChannel", "floor_xiaomi");
        HomeActivity home = open(HomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_content);
        // getFragments is checked for null because the list may not exist before any fragment is
        // added.
        await("the selection page", () -> home.getSupportFragmentManager().getFragments() != null
                && findFragment(home, SelectionFragment.class) != null);
        assertEquals("首页", ((TextView) home.findViewById(R.id.src_tab)).getText().toString());
        SelectionFragment selection = findFragment(home, SelectionFragment.class);
        android.widget.ListView list = (android.widget.ListView) selection.getView().findViewById(R.id.page_list);
        await("the recommended topics", () -> list.getAdapter().getCount() == 2);
        assertEquals("新手必看：论坛发帖规则", list.getItemAtPosition(0));
        assertNull(findFragment(home, ResourceFragment.class));
        assertEquals(0, pager.getCurrentItem());

        server.getState().home.recommend = "resource";
        HomeActivity again = open(HomeActivity.class, new Intent());
        run(1000);
        assertNotNull(findFragment(again, ResourceFragment.class));
        assertNull(findFragment(again, SelectionFragment.class));
    }

    /**
     * Returns the first fragment of the type, or null if there is none. isInstance is false for
     * null entries, so they are skipped.
     */
    private static <T> T findFragment(HomeActivity home, Class<T> type) {
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The test waits with peek so the intent stays queued, then takes it with get so later checks
     * don't see it again.
     */
    private Intent awaitInstaller() {
        await("the installer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Only showing dialogs count, so a dismissed dialog with the same title is not returned.
     * Dialogs without a tv_title view are skipped.
     */
    private static Dialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
            if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
