package com.welvavan.utils;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.module.topic.CreatePowerInfo;

/** Named app settings, kept in the app's preference store. */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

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
        return prefs().getLong("last_mi_uid", 0);
    }

    public void setLastMiUid(long uid) {
        prefs().putLong("last_mi_uid", uid);
    }

    public boolean isMiLoginEnabled() {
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
        prefs().putLong("virtual_install_" + packageName, appId);
    }

    /** Whether a downloaded game's package is deleted once the game is installed. */
    public boolean isDeleteInstalledApk() {
        return prefs().getBoolean("delete_installed_apk", false);
    }

    /** Whether a game has been started from the virtual space before. */
    public boolean isPluginLoaded(String packageName) {
        return prefs().getBoolean("plugin_loaded_" + packageName, false);
    }

    public void setPluginLoaded(String packageName) {
        prefs().putBoolean("plugin_loaded_" + packageName, true);
    }

    /** The user's last posting powers (CreatePowerInfo); null before the first answer. */
    public CreatePowerInfo getCreatePowerInfo(long uid) {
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
}
