/*
 * Static helpers with no state. shouldOverrideUrlLoading turns a non-web link into an intent for
 * another app. launchApp opens a package through its launch intent, or an optional web page when
 * there is none. Both catch start failures and only log them, so callers never get an exception
 * for a missing app.
 */
package com.talririo.smartcall.activity.cloud.cloudevent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.talririo.smartcall.utils.ContextUtils;
import com.lordario.SLog;

/**
 * Link handling shared by the app's web screens: web links stay in the WebView, other schemes
 * (weixin://, alipays://, tel:, intent:...) go to the app that handles them; and the "open
 * WeChat / Facebook" buttons of the cloud pages.
 */
public class WebViewUtils {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String FACEBOOK_WEB = "https://www.facebook.com/";

    /**
     * For WebViewClient.shouldOverrideUrlLoading: false (WebView loads it) for http(s), true when
     * the link was handed to another app or nothing handles it.
     */
    public static boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null url counts as handled, so the WebView loads nothing.
        if (url == null) return true;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: URIs are parsed with their extras and target; any other scheme becomes a
            // plain VIEW of the URI.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE plus the cleared component and selector make the system match only
            // activities that accept links, not a component named inside the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            SLog.e("no app for url: " + url + " " + e.getMessage());
        }
        // Returns true even when starting failed, so the WebView never tries to load the unknown
        // scheme itself.
        return true;
    }

    public static void launchWeixin() {
        launchApp(WEIXIN_PACKAGE, null);
    }

    /**
     * Opens the Facebook app, or its web site when the app is not installed.
     */
    public static void launchFacebook() {
        launchApp(FACEBOOK_PACKAGE, FACEBOOK_WEB);
    }

    private static void launchApp(String packageName, String fallbackUrl) {
        Context context = ContextUtils.getContext();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null && fallbackUrl != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
        }
        if (intent == null) {
            SLog.e(packageName + " is not installed");
            return;
        }
        // NEW_TASK is needed because the context used here need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SLog.e("cannot open " + packageName);
        }
    }
}
