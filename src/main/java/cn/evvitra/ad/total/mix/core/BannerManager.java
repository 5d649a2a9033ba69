/*
 * Drives banner loading for one slot. The constructor builds adConfig from the slot config. Each
 * loadAd destroys any previous source, then builds a new BaseLoadAdSource and starts loadBanner
 * with a BannerCallbackAdapter wrapping this manager, so events flow back through that adapter to
 * bannerListener. release runs the base cleanup and then drops the listener.
 */
package cn.evvitra.ad.total.mix.core;

import android.content.Context;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.config.EvvitraSlotConfig;

public final class BannerManager extends BaseAdManager {
    /**
     * Receives every banner event relayed by BannerCallbackAdapter, and direct load failures; it
     * is set to null by release.
     */
    public BidResultListener bannerListener;

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        try {
            if (bannerListener != null) {
                bannerListener.onAdLoadFailure(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public BannerManager(Context context, EvvitraSlotConfig slotConfig) {
        super(context);
        try {
            // If createConfig throws, the error is reported and this constructor leaves adConfig
            // unassigned.
            adConfig = AdSourceFactory.createConfig(slotConfig, 1);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadAd(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placement) {
        try {
            // The old source is destroyed before a new one is built, so at most one source stays
            // referenced. A failing destroy is reported, but the reference is still cleared.
            if (adSource != null) {
                try {
                    adSource.destroy();
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
                adSource = null;
            }
            // Without a context no source is built: the listener gets LOAD_AD_CONTEXT_IS_NULL and
            // the method returns early.
            if (context == null) {
                LogEvvitra.e("EvvitraBannerManager onAdLoadFailure  isFinished=");
                bannerListener.onAdLoadFailure(new EvvitraAdError(EvvitraAdBaseError.LOAD_AD_CONTEXT_IS_NULL.getErrorCode(), EvvitraAdBaseError.LOAD_AD_CONTEXT_IS_NULL.getErrorMessage()));
                return;
            }
            adSource = new BaseLoadAdSource(context, adConfig, placement);
            // A fresh adapter is created for each load, pointing back at this manager.
            adSource.loadBanner(new BannerCallbackAdapter(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void release() {
        try {
            // Base cleanup runs first; dropping the listener afterwards stops any later event from
            // reaching it.
            super.release();
            if (bannerListener != null) {
                bannerListener = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
