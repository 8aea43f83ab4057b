/*
 * Runs game downloads and plain downloads through ResourcePool against the test server. It follows
 * them by the OrderEvents and ModuleEvents the listener records, by the toasts shown and by the
 * activities started. A game reaches either the device's package installer, checked by
 * awaitInstaller, or ParallelCore's virtual space, when ParallelEnvironment and ResourcePool allow
 * it and the shell package is on the device. listen registers the listener before each test, and
 * leaveVirtualSpace turns the virtual-space switches off and uninstalls every virtual package, so
 * no state carries into the next test. The static helpers fetch games as the server lists them,
 * put packages on the device and hash key names.
 */
package com.welvavan.resource;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.welvavan.AppTest;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.parallel.ParallelEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1, E3, E15: games download and install on the device or in the virtual space; plain orders; failures. */
public class GameDownloadTest extends AppTest {
    /**
     * Holds the message numbers in order of arrival, plus the package name, URL or app id where
     * the event carries one. Tests compare indexes in this list to check order.
     */
    private final List<String> events = new ArrayList<>();
    private final CallbackHandler listener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            events.add("513");
        }

        @EventNotifyCenter.MessageHandler(message = 519)
        public void onGameOrderFinished(Order order, com.welvavan.controller.stream.order.OrderState state) {
            events.add("519");
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            events.add("518 " + url);
        }

        @EventNotifyCenter.MessageHandler(message = 2048)
        public void onSignatureMismatch(ResDbInfo info) {
            events.add("2048 " + info.appid);
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualInstalled(String packageName, long appId) {
            events.add("2049 " + packageName);
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualInstalling(String packageName, long appId) {
            events.add("2051 " + packageName);
        }
    };
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        EventNotifyCenter.add(OrderEvents.class, listener);
        EventNotifyCenter.add(ModuleEvents.class, listener);
    }

    @After
    public void leaveVirtualSpace() {
        EventNotifyCenter.remove(listener);
        ParallelEnvironment.setSupported(false);
        ResourcePool.getInstance().setVirtualInstallEnabled(false);
        // Uninstalls every package left in the virtual space, so the next test starts with it
        // empty.
        for (String pkg : ParallelCore.getInstance().getInstalledPackages()) {
            ParallelCore.getInstance().uninstallApp(pkg, 0);
        }
    }

    @Test
    public void gameDownloadsAndGoesToTheInstaller() throws Exception {
        GameInfo game = listedGame(server, 1201);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        // The installer intent is awaited first, and by then the first recorded event must already
        // be 513.
        Intent install = awaitInstaller(app);
        assertEquals("513", events.get(0));
        await("the game order ends", () -> events.contains("519"));
        // The file handed to the installer must hold exactly the bytes the server stores for the
        // game, once decoded from Base64.
        assertArrayEquals(Base64.getDecoder().decode(server.getState().files.get("com.example.starrun.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The download leaves a record holding the package name and the URL the game came from.
        ResDbInfo record = ResourceDbManager.getInstance().getRecord(1201);
        assertEquals("com.example.starrun", record.packname);
        assertEquals(game.downloadUrl, record.downloadingUrl);
        assertEquals(ResourceState.State.SUCCESS, ResourcePool.getInstance().getGameResourceState(game).getState());
    }

    @Test
    public void virtualGameInstallsIntoTheVirtualSpace() {
        ParallelEnvironment.setSupported(true);
        ResourcePool.getInstance().setVirtualInstallEnabled(true);
        // Puts the shell package on the device. Without it the game goes to the device installer
        // instead, as the next test shows.
        installOnDevice(app, "com.example.pixelfarm.shell", 1, "shell");
        GameInfo game = listedGame(server, 1202);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        await("the virtual install", () -> events.contains("2049 com.example.pixelfarm"));
        // For the same package, 2051 must come before 2049.
        assertTrue(events.indexOf("2051 com.example.pixelfarm") < events.indexOf("2049 com.example.pixelfarm"));
        assertTrue(ParallelCore.getInstance().isVersionInstalled("com.example.pixelfarm", 5));
        // After the virtual install, the game's record has reserve2 set to 1.
        assertEquals(1, ResourceDbManager.getInstance().getRecord(1202).reserve2);
        assertFalse(ResourcePool.getInstance().isPendingVirtualGame(game));
        // No activity starts, because a virtual install bypasses the device installer.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // a newer version is listed: it goes into the virtual space over the older one
        events.clear();
        // Raising the listed version to 6, above the installed 5, sends the next download into the
        // virtual space again.
        server.getState().findGame(1202).versionCode = 6;
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1202), false));
        await("the upgrade", () -> events.contains("2049 com.example.pixelfarm"));
    }

    @Test
    public void virtualGameWithoutItsShellGoesToTheDeviceInstaller() {
        ParallelEnvironment.setSupported(true);
        ResourcePool.getInstance().setVirtualInstallEnabled(true);
        // Virtual install is switched on but no shell package is on the device. The game therefore
        // goes to the device installer, and the virtual space stays without it.
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1202), false));
        awaitInstaller(app);
        assertFalse(ParallelCore.getInstance().isInstalled("com.example.pixelfarm"));
    }

    @Test
    public void installedPackageWithAnotherSignatureIsNotReplaced() throws Exception {
        // Installs game 1201's package with another key. The download must stop with event 2048
        // and a toast naming the game, and no installer must open.
        installOnDevice(app, "com.example.starrun", 10, "other-key");
        GameInfo game = listedGame(server, 1201);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        await("the signature warning", () -> events.contains("2048 1201"));
        assertEquals("已安装的星际跑酷签名不同，请先卸载后再安装", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // the same signing key: the newer version goes to the installer
        server.getState().findGame(1201).signature = md5("release-key");
        installOnDevice(app, "com.example.starrun", 10, "release-key");
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1201), false));
        awaitInstaller(app);
    }

    @Test
    public void themeZipAndVideoDownloadAsPlainOrders() throws Exception {
        // Only the clip is added here, so theme-3.zip must already be among the server's files.
        server.getState().files.put("clip-304.mp4", Base64.getEncoder().encodeToString("....ftypisom clip".getBytes()));
        for (String name : new String[]{"theme-3.zip", "clip-304.mp4"}) {
            String url = server.getBaseUrl() + "/files/" + name;
            // A zip name gets Suffix.ZIP and FileType.EMPTY; any other name gets Suffix.MP4 and
            // FileType.MP4.
            Order order = new Order.Builder().setName(name).setSuffix(name.endsWith("zip") ? Suffix.ZIP : Suffix.MP4)
                    .setFileType(name.endsWith("zip") ? FileType.EMPTY : FileType.MP4).addLink(url, Link.ReaderType.NORMAL).build();
            ResourcePool.getInstance().startOrderDownload(order);
            // Each order must end with 518 for its own URL before the loop starts the next one.
            await("the order of " + name, () -> events.contains("518 " + url));
            assertTrue(ResourcePool.getInstance().isOrderResourceReady(order));
            assertArrayEquals(Base64.getDecoder().decode(server.getState().files.get(name)),
                    Files.readAllBytes(ResourcePool.getInstance().getOrderResourceState(order).getFile().toPath()));
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadAndBrokenPackageShowTheirMessages() {
        backend.ServerState.Game missing = server.getState().findGame(1201);
        // The same Game object is reused. First its file is one the server lacks, so the download
        // fails. Then it is a file that is not a zip, so the download succeeds but unpacking
        // fails.
        missing.file = "no-such.apk";
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1201), false));
        await("the download error", () -> "下载出错，请删除后重新下载".equals(ShadowToast.getTextOfLatestToast()));

        server.getState().files.put("broken.hpk", Base64.getEncoder().encodeToString("not a zip".getBytes()));
        missing.file = "broken.hpk";
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1201), false));
        await("the unpack error", () -> "解压失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ResourceState.State.FAILED,
                ResourcePool.getInstance().getGameResourceState(listedGame(server, 1201)).getState());
    }

    @Test
    public void packageTooBigToUnpackTellsTheSpaceItNeeds() throws Exception {
        // an HPK whose 300 entries each say they unpack to almost 4 GB
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The entries are empty, so the real archive stays small and only the sizes it states are
        // large.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int i = 0; i < 300; i++) {
                zip.putNextEntry(new java.util.zip.ZipEntry("data/part" + i + ".obb"));
                zip.closeEntry();
            }
        }
        byte[] hpk = bytes.toByteArray();
        // Finds each ZIP central directory header by its PK 1 2 signature and overwrites the
        // little-endian uncompressed size at offset 24 with 0xFFFFFFFE. The value 0xFFFFFFFF would
        // instead mark the size as stored in a ZIP64 field. The bound keeps the four written bytes
        // inside the array.
        for (int i = 0; i + 28 < hpk.length; i++) {
            if (hpk[i] == 'P' && hpk[i + 1] == 'K' && hpk[i + 2] == 1 && hpk[i + 3] == 2) {
                hpk[i + 24] = (byte) 0xFE;
                hpk[i + 25] = hpk[i + 26] = hpk[i + 27] = (byte) 0xFF;
            }
        }
        server.getState().files.put("huge.hpk", Base64.getEncoder().encodeToString(hpk));
        server.getState().findGame(1201).file = "huge.hpk";
        ResourcePool.getInstance().startGameDownload(new GameRequest(listedGame(server, 1201), false));
        // The tip states the sum of the stated sizes, 300 × 4294967294 = 1288490188200 bytes. The
        // L suffix makes this long arithmetic; without it, 0xFFFFFFFE is the int -2.
        String tip = "解压失败，空间不够啦！需要" + com.welvavan.framework.base.utils.FormatUtils.formatSize(300 * 0xFFFFFFFEL);
        await("the disk space tip", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // After a further wait the latest toast is still this tip, so no later message has
        // replaced it.
        run(500);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /** The game as the stand-in lists it on the resource tab. */
    public static GameInfo listedGame(backend.BackendServer server, long appId) {
        // Fetches the first 50 entries of the resource list and returns the game with this id. A
        // game outside those entries fails the test with AssertionError.
        String body = HttpManager.getInstance().url("/home/resources").param("start", 0).param("count", 50).build().fetch();
        for (GameInfo game : JsonHelper.fromJson(body, ResourceInfo.class).gameapps) {
            if (game.appid == appId) {
                return game;
            }
        }
        throw new AssertionError("not listed: " + appId);
    }

    /** Installs a package on the device, signed with a key of this name. */
    public static void installOnDevice(Application app, String packageName, int versionCode, String key) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = "1.0";
        // The device signature is the raw bytes of the key name. md5 hashes the same bytes to
        // match it against a listed signature.
        info.signatures = new Signature[]{new Signature(key.getBytes())};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static String md5(String key) throws Exception {
        // Gives lowercase hex of the digest, zero-padded to 32 characters. Sign 1 makes BigInteger
        // read the digest as a positive number.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())));
    }

    public static Intent awaitInstaller(Application app) {
        await("the installer", () -> {
            // Peeks without removing, so the intent is still queued for getNextStartedActivity to
            // take once its type is the APK MIME type.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        return shadowOf(app).getNextStartedActivity();
    }
}
