/*
 * Stand-in for the Xiaomi game-centre SDK's account entry (com.xiaomi.gamecenter.sdk.entry.MiAccountInfo):
 * the signed-in Mi account's uid and login session, which the app passes on to its own server.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final long uid;
    private final String sessionId;

    public MiAccountInfo(long uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public long getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
