/*
 * Manages reward video for one slot. The constructor builds adConfig from the slot config. loadAd
 * creates a new BaseLoadAdSource and starts loadRewardVideo with an AdRequestCallback wrapping
 * this manager. showRewardVideo then reads that source's bestAdData: it submits the ad's event
 * trigger and shows through its adapter, or it reports AD_NOT_READY_ERROR to rewardListener. Load
 * failures are forwarded to rewardListener, and release runs the base cleanup before dropping the
 * listener.
 */
package cn.evvitra.ad.total.mix.core;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.total.mix.core.reward.EvvitraRewardVideoListener;

public final class RewardVideoManager extends BaseAdManager {
    /**
     * Receives load failures and not-ready errors; it is set to null by release.
     */
    public EvvitraRewardVideoListener rewardListener;

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        if (rewardListener != null) {
            rewardListener.onRewardedVideoAdFailedToLoad(error);
        }
    }

    public RewardVideoManager(Context context, EvvitraSlotConfig slotConfig) {
        super(context);
        // This constructor has no catch, so an exception from createConfig reaches the caller.
        adConfig = AdSourceFactory.createConfig(slotConfig, 3);
    }

    @Override
    public final void loadAd(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placement) {
        try {
            // Each call replaces adSource with a fresh source, so a later showRewardVideo reads
            // the newest load's best ad.
            adSource = new BaseLoadAdSource(context, adConfig, placement);
            adSource.loadRewardVideo(new AdRequestCallback(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public final void showRewardVideo(Activity activity) {
        try {
            BaseLoadAdSource source = adSource;
            if (source != null) {
                try {
                    AdCacheData bestAdData = source.bestAdData;
                    // Shows only when a best ad with an adapter exists; otherwise nothing is shown,
                    // a log line is written and the listener gets a not-ready error.
                    if (bestAdData != null && bestAdData.adAdapter != null) {
                        // The event trigger is submitted before the adapter shows the ad, and only
                        // when the best ad carries a load state.
                        AdLoadState loadState = bestAdData.loadState;
                        if (loadState != null) {
                            EvvitraADEventManager.submitTrigger(loadState.eventTrigger);
                        }
                        source.bestAdData.adAdapter.showRewardVideoAD(activity);
                    } else {
                        LogEvvitra.e("showRewardVideo ad is not load");
                        if (rewardListener != null) {
                            rewardListener.onRewardedVideoAdError(new EvvitraAdError(EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorCode(), EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorMessage()));
                        }
                    }
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
            } else if (rewardListener != null) {
                rewardListener.onRewardedVideoAdError(new EvvitraAdError(EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorCode(), EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorMessage()));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void release() {
        try {
            // Base cleanup runs first, then the listener is dropped so no further events reach it.
            super.release();
            if (rewardListener != null) {
                rewardListener = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
