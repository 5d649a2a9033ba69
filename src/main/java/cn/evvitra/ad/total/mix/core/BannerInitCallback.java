/*
 * Handles the result of starting one platform's SDK for a banner source, and on success starts
 * that platform's banner load. It holds the config, adapter, app callback, AdLoadState, controller
 * and source bean for that source. It passes itself to the BannerAdListener2 it creates, so later
 * load callbacks share the same state and controller. An init failure follows the same timeout
 * rules as a load failure, with the fixed code 20019 in place of a platform code.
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

public final class BannerInitCallback implements EvvitraMediaInitCallback {
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final BidResultListener callback;
    public final AdLoadState loadState;
    public final BannerLoadController bannerManager;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;

    public BannerInitCallback(final BaseAdAdapter adapter,
                       final EvvitraAdapterADConfig adConfig,
                       final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean,
                       final AdLoadState loadState,
                       final BannerLoadController bannerManager,
                       final BidResultListener callback) {
        this.bannerManager = bannerManager;
        this.loadState = loadState;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        this.callback = callback;
    }

    @Override
    public final void onFail(final String message) {
        try {
            LogEvvitra.e(bannerManager.TAG + " loadBanner plat=" + loadState.getPlatformName() + "  onFail code=20019 desc=" + message + " ,issIsTimeOut()= " + loadState.timedOut + " ,isTimeOut= " + bannerManager.timedOut + " ,getId= " + sourceBean.getId());
            // If the controller or this source has timed out, the failure is kept on loadState
            // with state 3 and onLoadFailed is not called. Otherwise, with a non-null config, the
            // state becomes 2 and the controller is told. A null config outside a timeout leaves
            // everything unchanged.
            if (bannerManager.timedOut || loadState.timedOut) {
                loadState.state = 3;
                if (loadState.timedOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                loadState.errorCode = 20019;
                loadState.errorMessage = message;
            } else if (adConfig != null) {
                EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                loadState.state = 2;
                loadState.errorCode = 20019;
                loadState.errorMessage = message;
                bannerManager.onLoadFailed(loadState);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onSuccess() {
        try {
            LogEvvitra.e(bannerManager.TAG + " loadBanner plat=" + loadState.getPlatformName() + " init onSuccess......");
            // The request event is sent before the load starts, so it comes ahead of any fill
            // event from the listener.
            EvvitraADEventManager.submitReq(adConfig);
            // The platform loads into the controller's bannerContext and reports back through a
            // new listener wrapping this object.
            adapter.loadBannerAD(bannerManager.bannerContext, adConfig, new BannerAdListener2(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

}
