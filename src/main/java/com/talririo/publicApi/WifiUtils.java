package com.talririo.publicApi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lordario.SLog;
import com.talririo.smartcall.utils.OEMConf;

import java.util.List;

/**
 * Phone Wi-Fi helpers of the device binding flow: the current SSID, whether an SSID is a
 * camera's own hotspot, and going back to the network the phone was on before.
 */
public class WifiUtils {

    private static final String[] DEVICE_AP_PREFIXES = {
            OEMConf.getDefaultCamApPrefix(), "AI-", "Canink-", OEMConf.ME100, OEMConf.GREEN_VIDEO, "TOSEE_"};

    /**
     * The SSID the phone is on, without quotes; null when Wi-Fi gives no connection info.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = NetUtils.getWifiManager(context);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        return NetUtils.removeDoubleQuotes(info.getSSID());
    }

    /**
     * True when the SSID (quoted or not) is a camera's own hotspot.
     */
    public static boolean accept(String ssid) {
        String name = NetUtils.removeDoubleQuotes(ssid);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String prefix : DEVICE_AP_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the given network again: a saved configuration of that SSID is enabled, else one is
     * added. security is the device protocol's code: 0 open, 1 WEP, 2 WPA, 3 WPA2.
     */
    public static void recoveryWiFi(Context context, String ssid, String pwd, int security) {
        String name = NetUtils.removeDoubleQuotes(ssid);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        WifiManager wifiManager = NetUtils.getWifiManager(context);
        if (wifiManager == null) {
            return;
        }
        try {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            int networkId = -1;
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (TextUtils.equals(name, NetUtils.removeDoubleQuotes(config.SSID))) {
                        networkId = config.networkId;
                        break;
                    }
                }
            }
            if (networkId == -1) {
                networkId = wifiManager.addNetwork(createConfig(name, pwd, security));
            }
            if (networkId != -1) {
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
            }
            SLog.i("recoveryWiFi " + name + " networkId:" + networkId);
        } catch (SecurityException e) {
            SLog.e("recoveryWiFi " + name + " not allowed: " + e.getMessage());
        }
    }

    private static WifiConfiguration createConfig(String ssid, String pwd, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (security == 0 || TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + pwd + "\"";
        }
        return config;
    }
}
