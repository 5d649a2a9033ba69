/*
 * Manages one interstitial placement for the app. The constructor builds the load config from the
 * slot config. loadAd creates a BaseLoadAdSource for a placement and starts its interstitial load,
 * with an InterstitialAdListener wrapping this manager. showAd then shows whichever adapter the
 * source ended up holding. Load failures and attempts to show before anything is ready are
 * reported to the app's EvvitraInterstitialListener. loadAd must come before showAd, and each call
 * to loadAd replaces the previous source.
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
import cn.evvitra.ad.total.mix.core.interstitial.EvvitraInterstitialListener;

/**
 * 插屏管理器
 */
public final class InterstitialAdManager extends BaseAdManager {

    /**
     * Receives load and show results for the app; destroy drops the reference.
     */
    public EvvitraInterstitialListener interstitialListener;

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        try {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToLoad(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void loadAd(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean) {
        try {
            // Without a context no source is built, and the failure goes straight to the listener
            // with the context-is-null error.
            if (context == null) {
                //错误回调
                LogEvvitra.e("EvvitraBannerManager onAdLoadFailure  isFinished=");
                interstitialListener.onInterstitialAdFailedToLoad(new EvvitraAdError(EvvitraAdBaseError.LOAD_AD_CONTEXT_IS_NULL.getErrorCode(),
                        EvvitraAdBaseError.LOAD_AD_CONTEXT_IS_NULL.getErrorMessage()));
                return;
            }
            //构建源请求对象
            loadAdSource = new BaseLoadAdSource(context, loadConfig, placementBean);
            //设置加载回调监听 开始加载
            loadAdSource.loadInterstitial(new InterstitialAdListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 开始展示插屏
     */
    public final void showAd(Activity activity) {
        try {
            //缓存中获取
            if (loadAdSource != null) {
                try {
                    // The result source and its adapter must both be set, otherwise the show fails
                    // with AD_NOT_READY_ERROR.
                    LoadResultSource resultSource = loadAdSource.resultSource;
                    if (resultSource != null && resultSource.adapter != null) {
                        AdLoadState adState = resultSource.adState;
                        if (adState != null) {
                            // The trigger event is submitted before the show, and only when the
                            // state is present; the show still goes ahead without it.
                            EvvitraADEventManager.submitTrigger(adState.adapterConfig);
                        }
                        loadAdSource.resultSource.adapter.showInterstitialAD(activity);
                    } else {
                        LogEvvitra.e("showInterstitial ad is not load");
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdShowFailure(new EvvitraAdError(EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorCode(), EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorMessage()));
                        }
                    }
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
            } else {
                // Calling showAd before any loadAd leaves no source, so this case is also reported
                // as not ready.
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailure(
                            new EvvitraAdError(EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorCode(), EvvitraAdBaseError.AD_NOT_READY_ERROR.getErrorMessage()));
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 销毁实例
     */
    @Override
    public final void destroy() {
        try {
            // The parent's cleanup runs first, then the listener reference is released.
            super.destroy();
            if (interstitialListener != null) {
                interstitialListener = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * @param context   上下文
     * @param slotConfig 配置信息
     */
    public InterstitialAdManager(Context context, EvvitraSlotConfig slotConfig) {
        // super must be the first statement, so it sits outside the try; if building the config
        // throws, the error is uploaded and construction still completes.
        super(context);
        try {
            //设置请求配置
            loadConfig = AdSourceFactory.createLoadConfig(slotConfig, 4);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
