/*
 * A single shared instance reads and writes named values through PreferenceHelper, each setting
 * under its own key. Per-package and per-user settings append the package name or uid to a key
 * prefix. Defaults are given at each read, so an unwritten key reads as that default. isPluginGame
 * and getApkPath instead read ResourceDbManager and DownloadRecordCache, joining the
 * virtual-install record to the game's download record.
 */
package com.welvavan.utils;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.cache.DownloadRecordCache;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.module.ResDbInfo;

import java.io.File;

/** Named app settings, kept in the app's preference store. */
public class AppSettings {
    /**
     * The instance is created eagerly and has no fields, so all settings state lives in the
     * preference store.
     */
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The helper is fetched on every call rather than cached.
     */
    private PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    public boolean isReliefAccepted() {
        return prefs().getBoolean("relief_accepted", false);
    }

    public void acceptRelief() {
        prefs().putBoolean("relief_accepted", true);
    }

    public long getLastMiUid() {
        // Returns 0 when no uid has been stored.
        return prefs().getLong("last_mi_uid", 0);
    }

    public void setLastMiUid(long uid) {
        prefs().putLong("last_mi_uid", uid);
    }

    public boolean isMiLoginEnabled() {
        // Defaults to true, so the feature counts as enabled until false is written.
        return prefs().getBoolean("mi_login_enabled", true);
    }

    public void setX86SoMd5(String md5) {
        prefs().putString("x86_so_md5", md5);
    }

    public void setX86SoUrl(String url) {
        prefs().putString("x86_so_url", url);
    }

    public void setArmSoMd5(String md5) {
        prefs().putString("arm_so_md5", md5);
    }

    public void setArmSoUrl(String url) {
        prefs().putString("arm_so_url", url);
    }

    public void setNewUpdate(boolean newUpdate) {
        prefs().putBoolean("new_update", newUpdate);
    }

    /** The lock-screen config counts as loaded once its value is stored. */
    public boolean isHomeConfigLoaded() {
        // This checks presence, not value. A stored false still counts as loaded, and
        // clearLockScreenCache makes it unloaded again.
        return prefs().contains("lock_screen_enabled");
    }

    public void clearLockScreenCache() {
        prefs().remove("lock_screen_enabled");
    }

    public void setLockScreenEnabled(boolean enabled) {
        prefs().putBoolean("lock_screen_enabled", enabled);
    }

    public boolean isRedDotHidden() {
        return prefs().getBoolean("discovery_red_dot_hidden", false);
    }

    public void setRedDotHidden(boolean hidden) {
        prefs().putBoolean("discovery_red_dot_hidden", hidden);
    }

    /** Remembers that the package was installed into the virtual space, under its app id. */
    public void recordVirtualInstall(String packageName, long appId) {
        // The key is "virtual_install_" plus the package name, for example
        // "virtual_install_com.example.game". getVirtualInstallAppId and removeVirtualInstall must
        // build exactly the same key.
        prefs().putLong("virtual_install_" + packageName, appId);
    }

    /** Whether a downloaded game's package is deleted once the game is installed. */
    public boolean isDeleteInstalledApk() {
        return prefs().getBoolean("delete_installed_apk", false);
    }

    public void setDeleteInstalledApk(boolean delete) {
        prefs().putBoolean("delete_installed_apk", delete);
    }

    /** Whether a game has been started from the virtual space before. */
    public boolean isPluginLoaded(String packageName) {
        // This is kept per package. setPluginLoaded only ever writes true.
        return prefs().getBoolean("plugin_loaded_" + packageName, false);
    }

    public void setPluginLoaded(String packageName) {
        prefs().putBoolean("plugin_loaded_" + packageName, true);
    }

    /** The user's last posting powers (CreatePowerInfo); null before the first answer. */
    public CreatePowerInfo getCreatePowerInfo(long uid) {
        // The value is keyed by uid, so each account keeps its own JSON copy, written by
        // setCreatePowerInfo.
        String json = prefs().getString("create_power_" + uid, null);
        return json == null ? null : JsonHelper.fromJson(json, CreatePowerInfo.class);
    }

    public void setCreatePowerInfo(long uid, CreatePowerInfo info) {
        prefs().putString("create_power_" + uid, JsonHelper.toJson(info));
    }

    /** Whether the user confirmed the forum's rules. */
    public boolean isBbsRegulationRead() {
        return prefs().getBoolean("bbs_regulation_read", false);
    }

    public void setBbsRegulationRead(boolean read) {
        prefs().putBoolean("bbs_regulation_read", read);
    }

    /** The app id of the game the package was installed into the virtual space for; 0 when none is recorded. */
    public long getVirtualInstallAppId(String packageName) {
        // Returns 0 when nothing is recorded. getApkPath passes this result straight to
        // ResourceDbManager.getRecord.
        return prefs().getLong("virtual_install_" + packageName, 0);
    }

    /** The virtual install of the package recorded by recordVirtualInstall is forgotten. */
    public void removeVirtualInstall(String packageName) {
        prefs().remove("virtual_install_" + packageName);
    }

    /** Whether the user chose to find games through the news list. */
    public boolean isFindGame() {
        return prefs().getBoolean("find_game", false);
    }

    /** Whether the downloaded game with this package runs as a plugin of another app in the virtual space. */
    public boolean isPluginGame(String packageName) {
        // Scans every installed record: the package must match, and ResDbInfo.getInfo(info) must
        // report a plugin. packageName must not be null, because equals is called on it.
        for (ResDbInfo info : ResourceDbManager.getInstance().getInstallList()) {
            if (packageName.equals(info.packname) && ResDbInfo.getInfo(info).isPlugin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the package installed into the virtual space was downloaded to (the file may have been deleted
     * since); null when no download of it is recorded.
     */
    public String getApkPath(String packageName) {
        // The lookup is a chain: package to app id from preferences, app id to resource record,
        // then the record's downloadUrl to the download record. A missing link at any step gives
        // null.
        ResDbInfo info = ResourceDbManager.getInstance().getRecord(getVirtualInstallAppId(packageName));
        DownloadRecord record = info == null ? null : DownloadRecordCache.getInstance().getRecord(info.downloadUrl);
        // The path joins the record's dir and name; for example, dir "/sdcard/dl" and name
        // "game.apk" give "/sdcard/dl/game.apk".
        return record == null ? null : new File(record.dir, record.name).getAbsolutePath();
    }

    /** The forum category seen last (0: the followed feed). */
    public void setLastCatId(long catId) {
        prefs().putLong("last_cat_id", catId);
    }

    /** Whether the "how to post" guide is still to show; it shows once. */
    public boolean isShowPublishGuide() {
        // Defaults to true, so the guide shows until setShowPublishGuide(false) is written.
        return prefs().getBoolean("show_publish_guide", true);
    }

    public void setShowPublishGuide(boolean show) {
        prefs().putBoolean("show_publish_guide", show);
    }
}
