/*
 * Holds one game's download and run details as parsed from the server. Identity is the app id
 * alone, so equals and hashCode agree, and any subclass instance with the same appid counts as
 * equal.
 */
package com.welvavan.module;

/** A game offered for download. Two infos are equal when their app ids are. */
public class GameInfo {
    public long appid;
    public String apptitle;
    /** The version and the package's size as shown. */
    public String appversion;
    public String appsize;
    public String packname;
    public int versionCode;
    public String applogo;
    /** 1 when the server asks for a captcha before the download starts. */
    public int patch;
    /** The package's download URL; a path ending in ".hpk" is an HPK package. */
    public String downloadUrl;
    /** The expected signature of the package, as AndroidApkPackage.getSignature gives it. */
    public String signature;
    /** 0 installs on the device, 1 runs in the virtual space, 2 is a plugin run by the virtual app virtualAppName. */
    public int runType;
    public String virtualAppName;
    /** For a game of the virtual space, the launcher APK that goes on the device; else null. */
    public GameInfo gameShell;

    /**
     * True only for runType 2; both 0 and 1 give false.
     */
    public boolean isPlugin() {
        return runType == 2;
    }

    public String getVirturalAppName() {
        return virtualAppName;
    }

    /**
     * A null info gives false rather than throwing.
     */
    public static boolean isVirtualApp(GameInfo info) {
        return info != null && info.runType == 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameInfo && ((GameInfo) o).appid == appid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: appid 0x100000001 gives
        // 0x100000001 ^ 1 = 0x100000000, which truncates to 0.
        return (int) (appid ^ (appid >>> 32));
    }
}
