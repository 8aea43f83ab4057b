/*
 * Stores a downloaded game's record and rebuilds a GameInfo from it, carrying back only the fields
 * both classes share.
 */
package com.welvavan.module;

/** The database record of a downloaded game. */
public class ResDbInfo {
    public long appid;
    public String apptitle;
    public String packname;
    public int versionCode;
    public String downloadUrl;
    /** The URL the last finished download came from. */
    public String downloadingUrl;
    public String signature;
    public int runType;
    public String virtualAppName;
    /** 1 once the game is installed in the virtual space, else 0. */
    public int reserve2;

    /** Whether the URL is this game's download URL. */
    public boolean contains(String url) {
        // Exact, case-sensitive match: a null url never matches, and neither does any url when the
        // record has no downloadUrl.
        return url != null && url.equals(downloadUrl);
    }

    public static GameInfo getInfo(ResDbInfo info) {
        // info must be non-null. appversion, appsize, applogo, patch and gameShell stay at their
        // defaults (null or 0), and downloadingUrl and reserve2 are not copied.
        GameInfo game = new GameInfo();
        game.appid = info.appid;
        game.apptitle = info.apptitle;
        game.packname = info.packname;
        game.versionCode = info.versionCode;
        game.downloadUrl = info.downloadUrl;
        game.signature = info.signature;
        game.runType = info.runType;
        game.virtualAppName = info.virtualAppName;
        return game;
    }
}
