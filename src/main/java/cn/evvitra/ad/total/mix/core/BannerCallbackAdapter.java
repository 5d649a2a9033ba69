/*
 * Forwards banner ad events from a load source to the listener held by the owning BannerManager.
 * Each callback reads bannerManager.bannerListener at the moment the event arrives, so a listener
 * that is replaced, or cleared by release, affects only later events. When the listener is null,
 * the event is only logged, or dropped silently for click, close and exposure. Load success and
 * load failure first call markLoadFinished on the manager and then forward the event. Every
 * callback catches Throwable and reports it through upLoadCatchException, so a listener that
 * throws does not unwind into the load source.
 */
package cn.evvitra.ad.total.mix.core;

import android.view.View;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

public final class BannerCallbackAdapter extends BidResultListener {
    /**
     * The owning manager, fixed at construction; its bannerListener field is the real destination
     * of every event.
     */
    public final BannerManager bannerManager;

    public BannerCallbackAdapter(BannerManager bannerManager) {
        this.bannerManager = bannerManager;
    }

    @Override
    public final void onAdClick() {
        try {
            LogEvvitra.e("EvvitraBannerManager onAdClick");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdClick();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdClose() {
        try {
            LogEvvitra.e("EvvitraBannerManager onAdClose");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdExposure() {
        try {
            LogEvvitra.e("EvvitraBannerManager onAdExposure");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        try {
            // The manager is marked finished before the listener runs, so its finished state is
            // updated even if the listener throws.
            bannerManager.markLoadFinished();
            LogEvvitra.e("EvvitraBannerManager onAdLoadFailure  isFinished=");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdLoadFailure(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdShowFailure(EvvitraAdError error) {
        try {
            // A show failure leaves the load-finished mark untouched and only forwards the error.
            LogEvvitra.e("EvvitraBannerManager onAdShowFailure  isFinished=");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdShowFailure(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoaded(View view, double maxBaseAdSourceFinal) {
        try {
            // The bid price arrives as maxBaseAdSourceFinal and is passed on unchanged together
            // with the banner view.
            bannerManager.markLoadFinished();
            LogEvvitra.e("EvvitraBannerManager onAdLoaded price=" + maxBaseAdSourceFinal + " isFinished=");
            if (bannerManager.bannerListener != null) {
                bannerManager.bannerListener.onAdLoaded(view, maxBaseAdSourceFinal);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
