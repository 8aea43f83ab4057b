/*
 * Stand-in for the Xiaomi game-centre SDK's login listener (com.xiaomi.gamecenter.sdk), which cannot be
 * used here. Same shape as the calls in the app: code 0 = signed in, otherwise a failure code.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
