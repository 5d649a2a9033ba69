/*
 * The constructor used decides the path run takes. The one with ConnectivityManager and a
 * NetworkCallback requests the network, and is used only from API 29. The one with WifiManager
 * saves and enables a configuration. Both take the SSID from the scan result with its double
 * quotes removed and pick the shared key or none from the scan's capabilities. Nothing is
 * returned: the outcome reaches the caller only through the callback, or only the log on the
 * WifiManager path.
 */
package com.talririo.smartcall.worker;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.talririo.publicApi.NetUtils;
import com.talririo.publicApi.WifiUtils;
import com.lordario.SLog;

/**
 * Joins the phone to a device hotspot. A hotspot is open, or secured with the devices' default
 * key. From Android 10 on the phone is asked for the network through ConnectivityManager (the
 * callback tells the outcome); before that the network is saved and enabled in WifiManager.
 */
public class ConfigWIfiWorker implements Runnable {
    /** The key of a secured device hotspot. */
    private static final String DEFAULT_AP_KEY = "11111111";
    /**
     * Only the fields of the chosen constructor are set; the others stay null, and run checks
     * them.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback callback;
    private WifiManager wifiManager;
    private final ScanResult scanResult;

    public ConfigWIfiWorker(ConnectivityManager connectivityManager, ScanResult scanResult,
                            ConnectivityManager.NetworkCallback callback) {
        this.connectivityManager = connectivityManager;
        this.scanResult = scanResult;
        this.callback = callback;
    }

    public ConfigWIfiWorker(WifiManager wifiManager, ScanResult scanResult) {
        this.wifiManager = wifiManager;
        this.scanResult = scanResult;
    }

    @Override
    public void run() {
        // Without a scan result there is nothing to join.
        if (scanResult == null) return;
        String ssid = NetUtils.removeDoubleQuotes(scanResult.SSID);
        // With the ConnectivityManager constructor on a device older than API 29, wifiManager is
        // null and run does nothing.
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(ssid);
        } else if (wifiManager != null) {
            enableNetwork(ssid);
        }
    }

    private boolean isSecured() {
        String caps = scanResult.capabilities;
        // A text match on the capabilities string, so any WPA variant or WEP counts as secured; a
        // null string counts as open.
        return caps != null && (caps.contains("WPA") || caps.contains("WEP"));
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private void requestNetwork(String ssid) {
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (isSecured()) builder.setWpa2Passphrase(DEFAULT_AP_KEY);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        SLog.d("ConfigWIfiWorker: request " + ssid);
        // Only the callback reports whether the network became available.
        connectivityManager.requestNetwork(request, callback);
    }

    private void enableNetwork(String ssid) {
        // Secured hotspots get the shared key and open ones an empty key; WifiUtils.createConfig
        // builds the configuration.
        WifiConfiguration config = isSecured() ? WifiUtils.createConfig(ssid, DEFAULT_AP_KEY, 2) : WifiUtils.createConfig(ssid, "", 0);
        // The connect result is only logged.
        SLog.d("ConfigWIfiWorker: enable " + ssid + " -> " + WifiUtils.connect(wifiManager, config));
    }
}
