/*
 * Adapts waterfall-level BidResultListener events into the app-facing EvvitraInterstitialListener
 * held by an InterstitialAdManager. Load success and failure first let the manager finish its
 * load, then report the price or error. Exposure, click and show failure are passed straight
 * through, and close ends by destroying the manager. Every callback tolerates a null app listener
 * and reports any Throwable instead of throwing it.
 */
package cn.evvitra.ad.total.mix.core;

import android.view.View;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.interstitial.EvvitraInterstitialListener;

public final class InterstitialAdListener extends BidResultListener {
    /**
     * Supplies interstitialListener, which may be null, plus the onLoadFinished and destroy hooks.
     */
    public final InterstitialAdManager owner;

    public InterstitialAdListener(InterstitialAdManager manager) {
        this.owner = manager;
    }

    @Override
    public void onAdLoaded(View view, double price) {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdLoaded" + " price=" + price + " isFinished=");
            // onLoadFinished runs before the app callback, so the manager's load bookkeeping is
            // complete even if that callback throws; load failure keeps the same order.
            owner.onLoadFinished();
            if (null != owner.interstitialListener) {
                // Only the price is forwarded; the loaded view is not passed on.
                owner.interstitialListener.onInterstitialAdLoaded(price);
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdLoadFailure(EvvitraAdError error) {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdLoadFailure" + "  isFinished=");
            owner.onLoadFinished();
            if (null != owner.interstitialListener) {
                owner.interstitialListener.onInterstitialAdFailedToLoad(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onAdExposure() {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdExposure ");
            if (null != owner.interstitialListener) {
                owner.interstitialListener.onInterstitialAdImpression();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdClick() {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdClick ");
            if (null != owner.interstitialListener) {
                owner.interstitialListener.onInterstitialAdClick();
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdShowFailure(EvvitraAdError error) {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdShowFailure ");
            if (null != owner.interstitialListener) {
                owner.interstitialListener.onInterstitialAdShowFailure(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdClose() {
        try {
            LogEvvitra.e("EvvitraInterstitialManager " + "onAdClose ");
            if (null != owner.interstitialListener) {
                owner.interstitialListener.onInterstitialAdClose();
            }

            // destroy runs whether or not a listener is set, but is skipped if
            // onInterstitialAdClose throws, since both share one try.
            owner.destroy();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }
}
