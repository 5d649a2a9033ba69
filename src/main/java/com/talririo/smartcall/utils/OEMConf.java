/*
 * Reads the build's brand once from the application's manifest meta-data into the static UseOEM.
 * From that value it decides which About items appear and which privacy and terms pages are used.
 * LoadConf must run before the brand checks are relied on. Until then, or when the key or the
 * meta-data is missing, UseOEM is "" and every query answers as the app's own brand. The camera
 * access-point prefix and the vendor id do not depend on the brand and are returned unchanged.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The brand (OEM) this build is for and what depends on it. The brand name comes from the
 * manifest meta-data "OEM"; without it the app runs as its own brand ("").
 */
public class OEMConf {
    private static final String META_OEM = "OEM";
    /**
     * isGecurity compares against this ignoring case, so a manifest value that differs only in
     * letter case still selects the alternate pages.
     */
    private static final String OEM_GECURITY = "gecurity";

    /** Wi-Fi name prefixes of the cameras' own access points. */
    public static final String GREEN_VIDEO = "GREEN-PASS-SCAN-";
    public static final String ME100 = "ME100-";
    private static final String DEFAULT_CAM_AP_PREFIX = "DOG-";

    /** Vendor id sent when binding a device. */
    private static final String VID = "0021";

    private static final String PRIVACY_URL = "https://www.vendor-docs.example/app/pr/privacy.html";
    private static final String PRIVACY_URL_GECURITY = "https://www.vendor-docs.example/app/pr/privacy_gecurity_kr.html";
    private static final String TREATY_URL = "https://www.vendor-docs.example/app/pr/treaty.html";
    private static final String TREATY_URL_GECURITY = "https://www.vendor-docs.example/app/pr/treaty_gecurity_kr.html";

    /** The generic in-app web page. */
    private static final String WEB_PAGE = "com.talririo.smartcall.activity.websupport.WebViewActivity";

    /** The current brand name; "" for the app's own brand. */
    public static String UseOEM = "";

    public static void LoadConf(Application application) {
        try {
            // Only this app's own package is queried. A NameNotFoundException falls back to the
            // own brand instead of failing startup.
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Bundle.getString returns null when the key is absent and also when the stored value
            // is not a String. A non-string meta-data value therefore also ends up as the own
            // brand.
            String oem = meta == null ? null : meta.getString(META_OEM);
            UseOEM = oem == null ? "" : oem;
        } catch (PackageManager.NameNotFoundException e) {
            UseOEM = "";
        }
    }

    public static String getOEM() {
        return UseOEM;
    }

    public static boolean isGecurity() {
        // The empty own-brand value never matches, so the own brand always gets the default pages.
        return OEM_GECURITY.equalsIgnoreCase(UseOEM);
    }

    private static boolean isOwnBrand() {
        // isEmpty treats null and "" alike, so even a null assigned to the public UseOEM counts as
        // the own brand.
        return TextUtils.isEmpty(UseOEM);
    }

    public static String getDefaultCamApPrefix() {
        return DEFAULT_CAM_AP_PREFIX;
    }

    public static String getVid() {
        return VID;
    }

    /** Copyright line, web site and service hotline in About belong to the app's own brand. */
    public static boolean showCopyright() {
        return isOwnBrand();
    }

    public static boolean showWeb() {
        return isOwnBrand();
    }

    public static boolean showServelTel() {
        return isOwnBrand();
    }

    /** The privacy policy page. */
    public static String showPrivacyUrl() {
        return isGecurity() ? PRIVACY_URL_GECURITY : PRIVACY_URL;
    }

    /** The terms of use page. */
    public static String showTreayUrl() {
        return isGecurity() ? TREATY_URL_GECURITY : TREATY_URL;
    }

    /**
     * Opens the privacy policy in the in-app web page.
     */
    public static void openPrivacy(Activity activity) {
        Intent intent = new Intent();
        // The activity is named by a class string, not a class reference. A renamed or moved web
        // activity is therefore only noticed when startActivity fails at run time.
        intent.setClassName(activity, WEB_PAGE);
        // The extra keys web_url and load_from_cache must match what the web activity reads. Here
        // the page is asked to load from cache.
        intent.putExtra("web_url", showPrivacyUrl());
        intent.putExtra("load_from_cache", true);
        activity.startActivity(intent);
    }
}
