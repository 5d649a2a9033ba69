// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads-lite): the served 19.0.1 looks for Google Play services and pings Google's servers, and 25.x does not resolve here. No ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * SDK entry point. Initialisation has no mediation adapters to start, so it completes at once,
 * reported later on the main thread as the SDK does.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        final InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
