/*
 * Forwards the aggregated splash load result and the display events from the bidding layer to the
 * developer's EvvitraSplashListener, which is held by SplashLoader. The field is read on every
 * call, so once destroy nulls it, every event is silently dropped.
 */
package cn.evvitra.ad.total.mix.core;

import android.view.View;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

/**
 * 开屏广告加载结果监听器，转发给开发者的回调
 */
public final class SplashManagerListener extends BidResultListener {

    public final SplashLoader manager;

    public SplashManagerListener(SplashLoader manager) {
        this.manager = manager;
    }

    @Override
    public void onLoaded(View view, double price) {
        try {
            // release runs first on both success and failure, before the developer is told, so it
            // still happens if the developer callback throws.
            manager.release();
            LogEvvitra.e("EvvitraSplashManager onAdLoaded price=" + price + " isFinished=");
            if (manager.listener != null) {
                manager.listener.onSplashAdLoaded(price);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onLoadFailure(EvvitraAdError error) {
        try {
            manager.release();
            LogEvvitra.e("EvvitraSplashManager onAdLoadFailure  isFinished=");
            if (manager.listener != null) {
                manager.listener.onSplashAdFailedToLoad(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onExposure() {
        LogEvvitra.e("EvvitraSplashManager onAdExposure ");
        if (manager.listener != null) {
            manager.listener.onSplashAdImpression();
        }
    }

    @Override
    public void onClick() {
        LogEvvitra.e("EvvitraSplashManager onAdClick ");
        if (manager.listener != null) {
            manager.listener.onSplashAdClick();
        }
    }

    @Override
    public void onClose() {
        LogEvvitra.e("EvvitraSplashManager onAdClose ");
        if (manager.listener != null) {
            manager.listener.onSplashAdClose();
        }
    }

    @Override
    public void onShowFailure(EvvitraAdError error) {
        LogEvvitra.e("EvvitraSplashManager onAdShowFailure  isFinished=");
        if (manager.listener != null) {
            manager.listener.onSplashAdShowFailure(error);
        }
    }
}
