/*
 * Controls the device's Wi-Fi hotspot and Wi-Fi client through a single shared instance built from
 * the application context, reaching the hidden hotspot methods of WifiManager by reflection. At
 * construction it reads the platform's hotspot state constants and broadcast action, keeping
 * built-in fallbacks when a value cannot be read. The hotspot checks compare the result of a
 * reflective getWifiApState call against those constants. disableWifiAp reads the current hotspot
 * configuration and hands it to setWifiApEnabled. The Wi-Fi helpers skip a toggle the radio is
 * already in, and the remaining methods report the connection's SSID and DHCP address.
 */
package com.system.translate.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welvavan.logger.Logger;
import com.system.util.AppContext;
import com.system.util.ReflectiveField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiApManager {
    private static final String TAG = "FakeWifiManager";

    private WifiManager wifiManager;

    private Context context;

    private static class Holder {
        /**
         * Created on the first getInstance call when Holder is loaded; if the constructor throws,
         * Java reports it as an ExceptionInInitializerError rather than the IllegalStateException
         * itself.
         */
        public static WifiApManager instance = new WifiApManager();
    }

    public static WifiApManager getInstance() {
        return Holder.instance;
    }

    /**
     * Returned by getWifiApState whenever the reflective call fails, so isWifiApEnabled and
     * isWifiApDisabled both report false in that case.
     */
    public static int apStateUnknown = -1;

    /**
     * The values from here down are fallbacks that loadApStateConstants overwrites when the
     * matching platform field can be read.
     */
    public static int apStateDisabling = 10;

    public static int apStateDisabled = 11;

    public static int apStateEnabling = 12;

    public static int apStateEnabled = 13;

    public static int apStateFailed = 14;

    public String wifiApStateChangedAction = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private WifiApManager() {
        context = AppContext.getContext().getApplicationContext();

        if (context == null) {
            throw new IllegalStateException("app not initialized!!!!!");
        }

        // Cached for most methods here; getWifiApState looks up its own instance instead.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        loadApStateConstants();
    }

    // Reads the hidden WifiManager AP constants, keeping the defaults when they cannot be read.
    public void loadApStateConstants() {
        ReflectiveField field = new ReflectiveField();
        field.setType("android.net.wifi.WifiManager");
        field.setName("WIFI_AP_STATE_CHANGED_ACTION");

        String temp = field.getStringValue();

        if (temp != null) {
            wifiApStateChangedAction = temp;
        }

        apStateDisabling = readApState("WIFI_AP_STATE_DISABLING", apStateDisabling);
        apStateDisabled = readApState("WIFI_AP_STATE_DISABLED", apStateDisabled);
        apStateEnabling = readApState("WIFI_AP_STATE_ENABLING", apStateEnabling);
        apStateEnabled = readApState("WIFI_AP_STATE_ENABLED", apStateEnabled);
        apStateFailed = readApState("WIFI_AP_STATE_FAILED", apStateFailed);
    }

    /**
     * Returns defaultValue when the field cannot be read (null) or its text is not an integer, for
     * example "13" yields 13 while unparsable text is logged and the default kept.
     */
    private int readApState(String key, int defaultValue) {
        ReflectiveField field = new ReflectiveField();
        field.setType("android.net.wifi.WifiManager");
        field.setName(key);
        String temp = field.getStringValue();

        if (temp != null) {
            try {
                defaultValue  = Integer.parseInt(temp);
            } catch (Exception ex) {
                Logger.e(TAG, "getApValue error %s, key %s, defaultvalue %d", ex, key, defaultValue);
            }
        }

        return defaultValue;
    }

    public int getWifiApState() {
        int state = apStateUnknown;
        try {
            WifiManager mWifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method getWifiApState = mWifimanager.getClass().getMethod("getWifiApState");
            getWifiApState.setAccessible(true);
            state = (Integer) getWifiApState.invoke(mWifimanager);
        } catch (Exception e) {
            Logger.a(TAG, "getWifiApState ERROR %s", e);
        }
        return state;
    }

    public boolean isWifiApEnabled() {
        return getWifiApState() == apStateEnabled;
    }

    public boolean isWifiApDisabled() {
        return getWifiApState() == apStateDisabled;
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {
        return getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean isWifiDisabled() {
        return getWifiState() == WifiManager.WIFI_STATE_DISABLED;
    }

    public boolean disableWifiAp() {
        boolean ret = true;

        // An unknown state (-1) is not equal to the disabled value, so a disable is still
        // attempted; an already disabled hotspot returns true without any call.
        if (!isWifiApDisabled()) {
            try {
                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                // The current configuration is passed back so the hotspot is turned off with its
                // existing settings.
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
                ret = setWifiApEnabled(config, false);
            } catch (Exception e) {
                Logger.a(TAG, "disableAPWifi error %s", e);
                ret = false;
            }
        }

        return ret;
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        // Stays false when any of the three reflection exceptions is caught; other runtime
        // exceptions propagate to the caller, where disableWifiAp catches them.
        boolean ret = false;
        try {
            Method setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            setWifiApEnabled.setAccessible(true);
            ret = (Boolean) setWifiApEnabled.invoke(wifiManager, wifiConfig, enabled);
        } catch (NoSuchMethodException e) {
            Logger.a(TAG, "setWifiApEnabled ERROR1 %s", e);
        } catch (InvocationTargetException e) {
            Logger.a(TAG, "setWifiApEnabled ERROR2 %s", e);
        } catch (IllegalAccessException e) {
            Logger.a(TAG, "setWifiApEnabled ERROR3 %s", e);
        }

        return ret;
    }

    public void enableWifi() {
        setWifiEnabled(true);
    }

    public void setWifiEnabled(boolean enable) {
        // Intermediate states such as enabling or disabling do not match the target state, so the
        // request is still sent during a transition.
        if (enable) {
            if (!isWifiEnabled()) {
                wifiManager.setWifiEnabled(enable);
            }
        } else {
            if (!isWifiDisabled()) {
                wifiManager.setWifiEnabled(enable);
            }
        }
    }

    public String getWifiIp() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String ip = intToIp(dhcpInfo.ipAddress);
        Logger.i(TAG, "getWifiIp:----" + ip);
        return ip;
    }

    // The address is stored with its first octet in the lowest byte.
    private String intToIp(int i) {
        // Each shift moves the next octet into the low byte, and the mask drops the sign extension
        // from the arithmetic shift; for example 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    public String getSSID() {
        // Stays null when Wi-Fi is not connected or no connection info is returned.
        String ssid = null;

        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Logger.d(TAG, "connect wifi get ssid wifi info = " + wifiInfo);
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();

                // Removes the surrounding quotes, for example "Home" in quotes becomes Home; a
                // string of two characters or fewer is left as is.
                if (ssid != null && ssid.length() > 2 && ssid.charAt(0) == '\"'
                        && ssid.charAt(ssid.length() - 1) == '\"') {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifi.getState();
        return state == NetworkInfo.State.CONNECTED;
    }

    public void enableConfiguredNetworks() {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Passing false for disableOthers keeps the other saved networks enabled as well.
                wifiManager.enableNetwork(existingConfig.networkId, false);
            }

            // Called only when the configured list is non-null, after every network has been
            // enabled.
            wifiManager.saveConfiguration();
        }
    }
}
