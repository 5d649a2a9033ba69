/*
 * Reads the phone's current SSID, checks an SSID against the camera hotspot rule in BindUtils, and
 * rejoins a given network. recoveryWiFi is the entry point: it strips the SSID's quotes, turns
 * Wi-Fi on, builds a WifiConfiguration with createConfig and passes it to connect. connect prefers
 * a saved network with the same SSID over adding a new one. SSIDs are always compared unquoted,
 * since Android reports and stores them wrapped in double quotes.
 */
package com.talririo.publicApi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lordario.SLog;
import com.talririo.smartcall.bind.BindUtils;

import java.util.List;

/**
 * Phone Wi-Fi helpers of the device binding flow: the current SSID, whether an SSID is a
 * camera's own hotspot, and going back to the network the phone was on before.
 */
public class WifiUtils {

    /**
     * The SSID the phone is on, without quotes; null when Wi-Fi gives no connection info.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = NetUtils.getWifiManager(context);
        // A null WifiManager ends the same way as missing connection info, with a null result.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        // Android reports the SSID inside double quotes; they are stripped so the name compares
        // with plain names.
        return NetUtils.removeDoubleQuotes(info.getSSID());
    }

    /**
     * True when the SSID (quoted or not) is a camera's own hotspot.
     */
    public static boolean accept(String ssid) {
        return BindUtils.isTalririoWifi(ssid);
    }

    /**
     * Joins the given network again: a saved configuration of that SSID is enabled, else one is
     * added. security is the device protocol's code: 0 open, 1 WEP, 2 WPA, 3 WPA2.
     */
    public static void recoveryWiFi(Context context, String ssid, String pwd, int security) {
        // Quotes are stripped first so both quoted and bare input work, and createConfig adds
        // exactly one pair back.
        String name = NetUtils.removeDoubleQuotes(ssid);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        WifiManager wifiManager = NetUtils.getWifiManager(context);
        if (wifiManager == null) {
            return;
        }
        try {
            // Wi-Fi has to be on before saved networks can be listed or enabled.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            // The result of connect is only logged; the caller gets nothing back.
            SLog.i("recoveryWiFi " + name + " -> " + connect(wifiManager, createConfig(name, pwd, security)));
        } catch (SecurityException e) {
            SLog.e("recoveryWiFi " + name + " not allowed: " + e.getMessage());
        }
    }

    /**
     * Enables the saved configuration of config's SSID, else adds config, and reconnects.
     * False when the network could not be added or enabled.
     */
    public static boolean connect(WifiManager wifiManager, WifiConfiguration config) {
        // Both sides of the comparison are unquoted, so a saved "\"Cam\"" matches a config SSID
        // written either way.
        String name = NetUtils.removeDoubleQuotes(config.SSID);
        // -1 is the id WifiManager uses for failure; here it also means "no saved entry found".
        int networkId = -1;
        // getConfiguredNetworks can return null, for example without permission, hence the check.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            // The first match wins. A saved entry is reused as it is, so the password in config is
            // not applied to it.
            for (WifiConfiguration saved : configs) {
                if (TextUtils.equals(name, NetUtils.removeDoubleQuotes(saved.SSID))) {
                    networkId = saved.networkId;
                    break;
                }
            }
        }
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(config);
        }
        // enableNetwork with true also disables the other networks so the phone moves to this one;
        // it runs only when an id was found or added.
        boolean ok = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        if (ok) {
            // Asks the phone to associate now rather than waiting for its next scan.
            wifiManager.reconnect();
        }
        return ok;
    }

    /**
     * A configuration of ssid; security as in recoveryWiFi.
     */
    public static WifiConfiguration createConfig(String ssid, String pwd, int security) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID as an ASCII string inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        // A null or empty password forces an open network whatever the code; for example, security
        // 3 with no password gets KeyMgmt.NONE.
        if (security == 0 || TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            // Every other code, whether 2, 3 or unknown, becomes WPA-PSK with the quoted
            // passphrase.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + pwd + "\"";
        }
        return config;
    }
}
