/*
 * Stand-in for the Tencent X5 web core SDK. The X5 core is not on this device and nothing here loads
 * it, so the core reports itself not ready and the app shows web pages in the system WebView.
 */
package com.tencent.smtt.sdk;

public class QbSdk {
    public static boolean isTbsCoreInited() {
        return false;
    }
}
