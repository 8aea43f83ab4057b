/*
 * Stand-in for the Xiaomi game-centre SDK's sign-in service (com.xiaomi.gamecenter.sdk.MiCommplatform),
 * which cannot run here. It plays the device's Mi account service: the account signed in on this device is
 * set with setSignedInAccount (by the start command or a test); miLogin answers on the main thread with
 * code 0 and that account, or with LOGIN_FAILED when no account is signed in.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAILED = -102;

    private static final MiCommplatform instance = new MiCommplatform();

    private MiAccountInfo signedInAccount;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** The Mi account signed in on this device; null signs it out. */
    public synchronized void setSignedInAccount(MiAccountInfo account) {
        signedInAccount = account;
    }

    /**
     * The activity argument is ignored in this stub, whereas the real SDK uses it to show its
     * sign-in screen; here the answer comes only from setSignedInAccount.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account;
        synchronized (this) {
            account = signedInAccount;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    listener.finishLoginProcess(LOGIN_SUCCESS, account);
                } else {
                    listener.finishLoginProcess(LOGIN_FAILED, null);
                }
            }
        });
    }
}
