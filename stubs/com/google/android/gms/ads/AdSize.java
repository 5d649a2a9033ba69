// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads-lite): the served 19.0.1 looks for Google Play services and pings Google's servers, and 25.x does not resolve here. No ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner ad, in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
