/*
 * Maps Android's active network to the device protocol's numeric net type and offers Wi-Fi
 * helpers.
 */
package com.talririo.publicApi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network as the device protocol counts it, and small Wi-Fi helpers.
 */
public class NetUtils {

    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;
    private static final int NET_WIRED = 10;

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile (and any other connected type), 10 wired.
     */
    public static int getJfgNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, as does a network that is present
        // but not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_WIRED;
            // Every connected type other than Wi-Fi and Ethernet, such as mobile, Bluetooth or
            // VPN, is reported as 2.
            default:
                return NET_MOBILE;
        }
    }

    public static WifiManager getWifiManager(Context context) {
        // Looked up on the application context, so the manager is tied to the application rather
        // than to the component passed in.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Android wraps SSIDs in double quotes ("\"home\""); this returns the bare name. Null stays null.
     */
    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        // length > 1 keeps a lone quote unchanged, while a bare pair of quotes becomes the empty
        // string.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }
}
