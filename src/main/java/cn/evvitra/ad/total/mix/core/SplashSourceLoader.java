/*
 * Holds everything one splash source needs and waits for its ad platform to finish initializing.
 * On init success it submits a request event and asks the adapter to load a splash ad with a
 * SplashBidListener, which reads this object's public fields. On init failure it applies the same
 * timeout gate and status codes as the load-failure path, using the fixed error code 20019.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.total.mix.base.adapter.EvvitraMediaInitCallback;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdapterADConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

/**
 * 开屏广告单个广告源的加载器，在平台初始化完成后请求广告
 */
public final class SplashSourceLoader implements EvvitraMediaInitCallback {

    public final AdLoadController loadManager;
    public final AdLoadState adState;
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;
    /**
     * Declared as BidResultListener, although the constructor only accepts a
     * SplashManagerListener.
     */
    public final BidResultListener splashListener;

    public SplashSourceLoader(AdLoadController loadManager,
                              AdLoadState adState,
                              EvvitraAdapterADConfig adConfig,
                              BaseAdAdapter adapter,
                              EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean,
                              SplashManagerListener splashListener) {
        this.loadManager = loadManager;
        this.adState = adState;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        this.splashListener = splashListener;
    }

    @Override
    public void onSuccess() {
        try {
            LogEvvitra.e(loadManager.tag + " loadSplash plat=" + adState.getPlatformName() + " init onSuccess......");
            // The request event is submitted before the adapter call, so it is counted even if
            // loadSplashAD throws.
            EvvitraADEventManager.submitReq(adConfig);
            // A new SplashBidListener is created for each load; it changes adState and notifies
            // loadManager from the adapter's callbacks.
            adapter.loadSplashAD(loadManager.activity, adConfig, new SplashBidListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onFail(String msg) {
        try {
            LogEvvitra.e(loadManager.tag + " loadSplash plat=" + adState.getPlatformName() + "  onFail code=20019 desc=" + msg + " ,issIsTimeOut()= " + adState.timedOut + " ,isTimeOut= " + loadManager.isTimeOut + " ,getId= " + sourceBean.getId());
            // In time and with a config, this submits a fill-fail event, sets status 2 and calls
            // reportResult. When late, it sets status 3 and keeps the error locally, submitting
            // the timeout fill-fail event only if this source's flag is set. For example, when
            // only loadManager.isTimeOut is true, no event is submitted.
            if (!loadManager.isTimeOut && !adState.timedOut) {
                if (adConfig != null) {
                    EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                    adState.status = 2;
                    adState.errorCode = 20019;
                    adState.errorMessage = msg;
                    loadManager.reportResult(adState);
                }
            } else {
                adState.status = 3;
                if (adState.timedOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                adState.errorCode = 20019;
                adState.errorMessage = msg;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
