/*
 * Immutable input to GameFilter.apply: the game whose downloadUrl and details become the order and
 * its database row, plus the lock-screen flag.
 */
package com.welvavan.resource;

import com.welvavan.module.GameInfo;

/** A request to download a game; a lock-screen download is not handed to the system installer. */
public class GameRequest {
    private final GameInfo gameInfo;
    private final boolean lockScreen;

    public GameRequest(GameInfo gameInfo, boolean lockScreen) {
        this.gameInfo = gameInfo;
        this.lockScreen = lockScreen;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }
}
