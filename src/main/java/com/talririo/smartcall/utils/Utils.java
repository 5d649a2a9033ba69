/*
 * Collects app-wide helpers with no shared state beyond one Random. They cover package and locale
 * facts, MD5 text, the phone's local IPv4 address, process and service checks, gallery scanning,
 * version checks, click debouncing, zipping the log folder and building the feedback upload
 * address. Most of them hand off to platform services or to other helpers such as StringUtils,
 * FileUtils and NetUtil. zipLog reads the log folder from SLog and writes its zip to the cache
 * folder, replacing any earlier zip.
 */
package com.talririo.smartcall.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.lordario.SLog;
import com.talririo.publicApi.Constants;
import com.talririo.smart.base.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    private static final Random sRandom = new Random();

    /**
     * versionName of the installed app, "" if unknown.
     */
    public static String getAppVersionName(Context context) {
        try {
            // versionName can be null when the manifest sets none, so it is turned into "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app version shown to the user and sent to the cloud pages (its versionName).
     */
    public static String getVersion(Context context) {
        return getAppVersionName(context);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Language code of the ad server: 0 Chinese, 1 any other language (as SmartAdHelper filters).
     */
    public static int getLanguageType(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Every Chinese variant, zh-CN or zh-TW, has language "zh" and gives 0.
        return "zh".equalsIgnoreCase(locale.getLanguage()) ? 0 : 1;
    }

    /**
     * Two-letter country code of the phone's locale ("US"), naming the help page.
     */
    public static String getShortCountryName(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * MD5 of the bytes as 32 lower-case hex characters (the form the password is stored and sent in).
     */
    public static String getMD5(byte[] bytes) {
        String md5 = MD5Util.MD5(bytes);
        // Lower-cased with Locale.US so the hex digits don't depend on the phone's language.
        return md5 == null ? null : md5.toLowerCase(Locale.US);
    }

    /**
     * Random int from min (inclusive) to max (exclusive).
     */
    public static int getRandom(int min, int max) {
        // max must be greater than min, because nextInt throws IllegalArgumentException for a
        // bound of 0 or less. (5, 8) gives 5, 6 or 7.
        return min + sRandom.nextInt(max - min);
    }

    /**
     * One GB in the KB units of the SD card sizes that devices report.
     */
    public static long getGBUnit() {
        // 1024 × 1024 = 1048576 KB.
        return 1024L * 1024L;
    }

    /**
     * Byte count for logs: "512B", "1.50KB", "12.34MB", "1.02GB".
     */
    public static String size2String(long size) {
        // Each branch checks the upper limit of its unit: 1536 is under 1048576 and prints as
        // "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }

    /**
     * The phone's IPv4 address on the local network: the Wi-Fi address, else the first non-loopback
     * IPv4 address of any interface; "" when there is none.
     */
    public static String getlocalip(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            // getIpAddress returns 0 when Wi-Fi has no address, and the code then falls back to
            // the interface scan.
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // the int holds the address bytes in little-endian order
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
        }
        // Interfaces and their addresses are checked in the order the platform lists them. The
        // first IPv4 address that is not loopback is returned, and IPv6 addresses are passed over.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return "";
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            SLog.e("getlocalip:" + e);
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /**
     * True in the app's main process (the one named after the package), false in its other
     * processes.
     */
    public static boolean isInMainProcess(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return application.getPackageName().equals(process.processName);
                }
            }
        }
        // When the process list is unavailable, or the current pid isn't in it, the process counts
        // as the main one.
        return true;
    }

    /**
     * Whether the service with this class name is running.
     */
    public static boolean isServerRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            // The match is on the full class name, so the caller must pass it with its package.
            if (service.service != null && className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether no activity of the app is on screen (AppBackgroundChecker).
     */
    public static boolean isRunOnBackground(Context context) {
        return AppBackgroundChecker.getInstance().isBackground();
    }

    /**
     * Asks the media scanner to add the saved picture to the gallery.
     */
    public static void sendBroad2System(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The file: uri of the path lets the scanner find the file.
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }

    /**
     * Asks the media scanner to add the saved mp4 video to the gallery.
     */
    public static void sendVideoBroad2System(Context context, String filePath) {
        AlbumNotifyHelper.scanFile(context, filePath);
    }

    /**
     * Items of a comma-separated list ("a,b" -> [a, b]); empty for null or empty text.
     */
    public static List<String> string2List(String text) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return list;
        // Items are trimmed and empty ones dropped: "a, ,b" gives [a, b].
        for (String item : text.split(",")) {
            String value = item.trim();
            if (!value.isEmpty()) list.add(value);
        }
        return list;
    }

    /**
     * Copies the asset into the upgrade folder, the root of the phone's HTTP server (port 8998)
     * that devices download firmware from.
     */
    public static void copyAssetFile(Context context, String assetName) throws IOException {
        FileUtils.copyAssetsFile(context, new File(PathGetter.getUpgradePath(), assetName), assetName);
    }

    /**
     * True when the device version is older than the lowest supported one.
     */
    public static boolean isNoSurrortVersion(String minVersion, String version) {
        // minVersion newer than version means unsupported: ("2.4.10", "2.4.9") gives 1, so the
        // result is true.
        return StringUtils.compareVersion(minVersion, version) > 0;
    }

    /**
     * Blocks further clicks on the view for a second.
     */
    public static void deBounceClick(View view) {
        view.setEnabled(false);
        // The runnable is posted to the view's message queue, so it is re-enabled on the UI
        // thread.
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    /**
     * Zips the files of SLog's log folder into the cache folder and returns the zip's path.
     */
    public static String zipLog(Context context) throws IOException {
        // The name is always the same, so FileOutputStream truncates and overwrites the previous
        // zip.
        File zip = new File(context.getCacheDir(), "log.zip");
        String logDir = SLog.init(null).logDir;
        // With no folder or no listing, the stream below still writes an empty zip and the path is
        // returned.
        File[] logs = TextUtils.isEmpty(logDir) ? null : new File(logDir).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (logs != null) {
                byte[] buffer = new byte[8192];
                for (File log : logs) {
                    // Only plain files are zipped. Subfolders are skipped, not walked.
                    if (!log.isFile()) continue;
                    out.putNextEntry(new ZipEntry(log.getName()));
                    try (InputStream in = new FileInputStream(log)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Each entry is closed before the next begins. The try-with-resources then
                    // closes the whole zip, which writes its central directory before the path is
                    // returned.
                    out.closeEntry();
                }
            }
        }
        return zip.getAbsolutePath();
    }

    /**
     * Address on the web server that takes an automatic log upload (multipart "log_file") with its
     * description and feedback type; it answers {"act":"feedback_photo_rsp"}.
     */
    public static String getFeedbackUrlAutoPost(String description, String session, int type) {
        // Uri.encode escapes the session and description, so spaces, "&" or "=" in them can't
        // break the query string.
        return "http://" + Constants.WEB_ADDR + ":" + Constants.WEB_PORT
                + "/index.php?mod=client&act=feedback_photo"
                + "&sessid=" + Uri.encode(session)
                + "&content=" + Uri.encode(description)
                + "&type=" + type;
    }
}
