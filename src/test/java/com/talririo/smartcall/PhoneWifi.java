/*
 * Simulates the phone's Wi-Fi on Robolectric's WifiManager and ConnectivityManager shadows. join
 * sets the connection and network info and broadcasts the change. step, called repeatedly,
 * publishes the networks around (taken from lan) as scan results, answers each Wi-Fi-specifier
 * network request once, follows a saved network the app enables, and falls back to the home
 * network when the current one is no longer around. The state shared between calls is which
 * network is current or home, the last scan time, the last enabled network and the answered
 * requests.
 */
package com.talririo.smartcall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.SystemClock;
import android.util.Pair;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.LanDevice;

/**
 * The phone's Wi-Fi as Android runs it, on Robolectric's shadows. The networks around (the LAN stand-in's, device
 * hotspots included) are the scan results, broadcast every few seconds; without location the phone scans nothing.
 * The phone joins a network the app asks for (a request with a Wi-Fi specifier, answered onAvailable, or
 * onUnavailable when the network is not there; or a saved network the app enables) and goes back to its home network
 * when the one it is on goes away. Each change of network is broadcast as Android does.
 */
public final class PhoneWifi {

    /**
     * Scan broadcasts go out at most once per 5 s of uptime, however often step runs.
     */
    private static final long SCAN_PERIOD_MS = 5000;

    private final Context app;
    private final InetAddress address;
    private final WifiManager wifi;
    private final ConnectivityManager connectivity;
    /**
     * add returns false for a callback already answered, so each request gets onAvailable or
     * onUnavailable only once.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();
    /**
     * Set by the owner after construction. Until then step does nothing.
     */
    LanDevice lan;
    /**
     * Set by the first join and never changed afterwards.
     */
    private String home;
    private String current;
    private boolean location = true;
    /**
     * Starting at -5000 makes the first step broadcast at once, even at uptime 0.
     */
    private long lastScan = -SCAN_PERIOD_MS;
    /**
     * The last enabled network already handled, so the same enable is not acted on again on every
     * step.
     */
    private Pair<Integer, Boolean> lastEnabled;

    PhoneWifi(Context app, String address) throws Exception {
        this.app = app;
        this.address = InetAddress.getByName(address);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The phone is on ssid (the first network it joins is its home network), as the user picks it in the settings. */
    public void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(address);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info carries the SSID in quotes, as Android reports it.
        shadowOf(network).setExtraInfo("\"" + ssid + "\"");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        current = ssid;
        if (home == null) {
            home = ssid;
        }
        // Sent after the shadows are updated, so receivers that read the connection see the new
        // network.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** Location services on or off (without them Android gives apps no scan results). */
    public void setLocation(boolean on) {
        location = on;
    }

    /** What the phone does between two looks of the app: scans, serves network requests, follows the networks. */
    void step() throws Exception {
        if (lan == null) {
            return;
        }
        // Each entry's first element is the SSID. The second is passed as the scan result's
        // capabilities.
        List<String[]> around = lan.visibleNetworks();
        List<ScanResult> results = new ArrayList<>();
        for (String[] network : around) {
            // With location off the results are empty, but the periodic scan broadcast still goes
            // out.
            if (location) {
                results.add(ShadowScanResult.newInstance(network[0], "02:00:00:00:00:00", network[1], -50, 2437));
            }
        }
        shadowOf(wifi).setScanResults(results);
        if (SystemClock.uptimeMillis() - lastScan >= SCAN_PERIOD_MS) {
            lastScan = SystemClock.uptimeMillis();
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        for (Map.Entry<ConnectivityManager.NetworkCallback, NetworkRequest> request : requests().entrySet()) {
            if (request.getValue().getNetworkSpecifier() instanceof WifiNetworkSpecifier && answered.add(request.getKey())) {
                // The requested SSID is read from the specifier's pattern path.
                String ssid = ((WifiNetworkSpecifier) request.getValue().getNetworkSpecifier()).ssidPatternMatcher.getPath();
                if (isAround(around, ssid)) {
                    // Joining first means getActiveNetwork already returns the requested network
                    // when onAvailable runs.
                    join(ssid);
                    request.getKey().onAvailable(connectivity.getActiveNetwork());
                } else {
                    request.getKey().onUnavailable();
                }
            }
        }
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled != null && !enabled.equals(lastEnabled)) {
            lastEnabled = enabled;
            WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
            // Quotes are stripped from the saved SSID. A missing config gives "", which matches
            // only a network with an empty SSID.
            String ssid = config == null || config.SSID == null ? "" : config.SSID.replace("\"", "");
            // Enabling the network the phone is already on causes no new join or broadcast.
            if (isAround(around, ssid) && !ssid.equals(current)) {
                join(ssid);
            }
        }
        // The home network is never left for this reason, even when it is not in the list.
        if (current != null && !current.equals(home) && !isAround(around, current)) {
            join(home);
        }
    }

    private static boolean isAround(List<String[]> around, String ssid) {
        for (String[] network : around) {
            if (network[0].equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /** The network requests the app made (Robolectric keeps each with its callback). */
    @SuppressWarnings("unchecked")
    private static Map<ConnectivityManager.NetworkCallback, NetworkRequest> requests() throws Exception {
        // Reads the static networkCallbacks map of ShadowConnectivityManager (field.get(null)),
        // then each entry's private "request" field. LinkedHashMap keeps the order of the entries.
        Field field = ShadowConnectivityManager.class.getDeclaredField("networkCallbacks");
        field.setAccessible(true);
        Map<ConnectivityManager.NetworkCallback, NetworkRequest> requests = new java.util.LinkedHashMap<>();
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> e
                : ((Map<ConnectivityManager.NetworkCallback, Object>) field.get(null)).entrySet()) {
            Field request = e.getValue().getClass().getDeclaredField("request");
            request.setAccessible(true);
            requests.put(e.getKey(), (NetworkRequest) request.get(e.getValue()));
        }
        return requests;
    }
}
