/*
 * Runs WifiApManager under Robolectric against the shadowed WifiManager and ConnectivityManager in
 * one sequence, checking wifi toggling, the hotspot calls, the SSID and the DHCP address.
 */
package com.system.translate.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiApManagerTest {

    @Test
    public void readsAndTogglesWifiAndTheHotspotAndReadsTheNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The manager is a shared instance acting on the same shadowed system services as the
        // test.
        WifiApManager manager = WifiApManager.getInstance();

        // Wifi is switched off directly first so enableWifi has a real change to make.
        wifi.setWifiEnabled(false);
        assertTrue(manager.isWifiDisabled());
        manager.enableWifi();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(manager.isWifiEnabled());
        manager.setWifiEnabled(false);
        assertFalse(wifi.isWifiEnabled());

        // The hotspot's calls are hidden ones this Android no longer has: the constants are read, a toggle is refused.
        assertEquals("android.net.wifi.WIFI_AP_STATE_CHANGED", manager.wifiApStateChangedAction);
        assertEquals(13, WifiApManager.apStateEnabled);
        // Both hotspot calls must fail quietly: they report off and refuse to change.
        assertFalse(manager.isWifiApEnabled());
        assertFalse(manager.setWifiApEnabled(null, true));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the wifi network marked as disconnected, getSSID must return null even though
        // connection info holds an SSID.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // The SSID is set before the network is connected, so only the connectivity state differs
        // between the two checks.
        shadowOf(wifi).setConnectionInfo(info);
        assertNull("no SSID while not connected", manager.getSSID());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("HomeNet", manager.getSSID());

        DhcpInfo dhcp = new DhcpInfo();
        // The address is packed with the first dotted part in the lowest byte, and the expected
        // string shows the manager reading the bytes in that order.
        dhcp.ipAddress = (192) | (168 << 8) | (43 << 16) | (7 << 24);
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals("192.168.43.7", manager.getWifiIp());
    }
}
