// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads-lite): the served 19.0.1 looks for Google Play services and pings Google's servers, and 25.x does not resolve here. No ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner ad view. Every request ends with no fill, reported later on the main thread as the SDK
 * does; a destroyed view reports nothing.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Keeps the ad's size while it is empty, as the SDK's view does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0 && adSize != null) {
            setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                    resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdSize(AdSize adSize) {
        // Can be set again here; the SDK throws IllegalStateException when the size is set twice.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // Likewise settable again here; the SDK throws IllegalStateException when the ad unit ID
        // is set twice.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        handler.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
