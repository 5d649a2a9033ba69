/*
 * Works on Wi-Fi scan results and SSIDs through two regular expressions, one for the device
 * hotspot prefixes and one for trailing digits. Scan lists are filtered and deduplicated before
 * being wrapped for the chooser. The Wi-Fi restore step reads the networks recorded in the
 * AContext cache and then clears them, so a repeated call does not enable them a second time.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.MyScanResult;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the binding flow: recognising device hotspots, reading a device id out of a hotspot
 * name, and giving the phone its Wi-Fi back.
 */
public class BindUtils {

    /** Hotspots that our devices open while waiting to be set up, e.g. "DOG-123456". */
    public static final Pattern TALRIRIO_ALL =
            Pattern.compile("^\"?(DOG-ML-|DOG-|AI-|Canink-|ME100-|GREEN-PASS-SCAN-|TOSEE_)\\w+");

    /**
     * The optional closing quote allows names in WifiInfo's quoted form: "\"DOG-123456\"" still
     * yields 123456.
     */
    private static final Pattern TRAILING_DIGITS = Pattern.compile("(\\d+)\"?$");

    /** The device hotspots in results (matching pattern), each SSID once. */
    public static List<ScanResult> transformDogList(List<ScanResult> results, Pattern pattern) {
        List<ScanResult> list = new ArrayList<>();
        if (results == null) return list;
        Set<String> seen = new HashSet<>();
        for (ScanResult result : results) {
            if (result == null || TextUtils.isEmpty(result.SSID)) continue;
            // A null pattern keeps every non-empty SSID.
            if (pattern != null && !pattern.matcher(result.SSID).find()) continue;
            // Set.add returns false for an SSID already seen, so only the first result for each
            // name is kept, in scan order; two "DOG-1" entries give one.
            if (seen.add(result.SSID)) list.add(result);
        }
        return list;
    }

    /** Like transformDogList, wrapped for the device chooser. */
    public static ArrayList<MyScanResult> transformMyList(List<ScanResult> results, Pattern pattern) {
        ArrayList<MyScanResult> list = new ArrayList<>();
        for (ScanResult result : transformDogList(results, pattern)) {
            MyScanResult item = new MyScanResult();
            item.scanResult = result;
            list.add(item);
        }
        return list;
    }

    /**
     * The digits a name ends with: the short device id of a hotspot ("DOG-123456" gives "123456")
     * or a whole numeric cid; "" when there are none.
     */
    public static String getDigitsString(String ssid) {
        if (ssid == null) return "";
        // Trimming first stops a trailing space from hiding the digits; "DOG-12a" ends in a letter
        // and gives "".
        Matcher m = TRAILING_DIGITS.matcher(ssid.trim());
        return m.find() ? m.group(1) : "";
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either GPS or network location is enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isTalririoWifi(String ssid) {
        // Quotes are removed before matching, so "\"AI-77\"" and "AI-77" are both recognised.
        return !TextUtils.isEmpty(ssid) && TALRIRIO_ALL.matcher(NetUtils.removeDoubleQuotes(ssid)).find();
    }

    /**
     * Enables again the networks the binding disabled to get onto the device hotspot, and the
     * network the phone was on before (aContext.getPRESSID()), then forgets them.
     */
    public static void finalRecoverWifi(AContext aContext, WifiManager wifiManager) {
        if (aContext == null || wifiManager == null) return;
        String preSsid = NetUtils.removeDoubleQuotes(aContext.getPRESSID());
        Object cache = aContext.getCache(AContext.KEY_DISABLED_WIFI_CONFIGS);
        if (cache instanceof AContext.DisabledWifiConfig && ((AContext.DisabledWifiConfig) cache).list != null) {
            for (WifiConfiguration conf : ((AContext.DisabledWifiConfig) cache).list) {
                // false enables this network without disabling every other one, which true would
                // do.
                wifiManager.enableNetwork(conf.networkId, false);
            }
            // Clearing the cache makes a second call skip this list.
            aContext.putCache(AContext.KEY_DISABLED_WIFI_CONFIGS, null);
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // Without a recorded previous SSID, or without readable configurations, only the disabled
        // list is restored.
        if (TextUtils.isEmpty(preSsid) || configs == null) return;
        for (WifiConfiguration conf : configs) {
            // Both sides are compared without quotes, and every saved configuration with that name
            // is enabled.
            if (TextUtils.equals(preSsid, NetUtils.removeDoubleQuotes(conf.SSID))) {
                wifiManager.enableNetwork(conf.networkId, false);
                SLog.d("finalRecoverWifi: " + preSsid);
            }
        }
    }

    /** Tells the device (ClientUDP's current cid) which cloud server to log in to. */
    public static void setupDevicesServer() {
        Context context = ContextUtils.getContext();
        // The saved port is an int and is sent as its decimal text, so 443 becomes "443".
        ClientUDP.getInstance().sendServer(PreferenceUtil.getIP(context), String.valueOf(PreferenceUtil.getPort(context)));
    }

    /** What a device told about itself in its pong and F-pong. */
    public static class DevicePortrait {
        /**
         * Fields never set stay null or 0, and toString prints them as they are.
         */
        public String cid;
        public String mac;
        public String version;
        public String ip;
        public int net;
        public int port;
        public int os;

        @Override
        public String toString() {
            return "DevicePortrait{cid='" + cid + "', mac='" + mac + "', version='" + version + "', ip='" + ip
                    + "', net=" + net + ", port=" + port + ", os=" + os + '}';
        }
    }
}
