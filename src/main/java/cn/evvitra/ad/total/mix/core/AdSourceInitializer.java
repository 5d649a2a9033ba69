/*
 * Handles the outcome of initializing one ad network for an interstitial request. On success it
 * submits a request event and asks the adapter to load an interstitial. It passes in a
 * BiddingEventListener that holds this object, so later adapter callbacks reach the same state,
 * controller and listener. On failure it records the fixed code 20019 and the description in the
 * shared AdLoadState. Unless the request or this source has already timed out, it also reports a
 * fill failure and tells the controller that the source failed. Each callback catches Throwable
 * and hands it to the SDK exception uploader.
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
 * The fields are public so BiddingEventListener can read them directly, and all are fixed at
 * construction.
 */
public final class AdSourceInitializer implements EvvitraMediaInitCallback {

    public final AdLoadController loaderManager;
    public final AdLoadState adState;
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;
    public final BidResultListener bidResultListener;

    public AdSourceInitializer(AdLoadController loaderManager, AdLoadState adState, EvvitraAdapterADConfig adConfig,
                               BaseAdAdapter adapter, EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean,
                               InterstitialAdListener bidResultListener) {
        this.loaderManager = loaderManager;
        this.adState = adState;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        // The interstitial listener is stored as the bid-result listener; BiddingEventListener
        // checks it for null and forwards show, exposure, click and close events to it.
        this.bidResultListener = bidResultListener;
    }

    @Override
    public final void onSuccess() {
        try {
            LogEvvitra.e(loaderManager.logTag + " loadInterstitial plat=" + adState.getPlatform() + " init onSuccess......");
            // The request event is submitted before the load starts, so it is counted even if
            // loadInterstitialAD throws.
            EvvitraADEventManager.submitReq(adConfig);
            adapter.loadInterstitialAD(loaderManager.context, adConfig, new BiddingEventListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onFail(String desc) {
        try {
            LogEvvitra.e(loaderManager.logTag + " loadInterstitial plat=" + adState.getPlatform() + "  onFail code=" + 20019 + " desc=" + desc + " ,issIsTimeOut()= " + adState.isTimeOut + " ,isTimeOut= " + loaderManager.isTimeOut + " ,getId= " + sourceBean.getId());
            // Either timeout flag takes the late path: the state becomes 3 and the controller is
            // not notified. A timeout fill failure is reported only when this source itself timed
            // out, not when just the whole request did.
            if (loaderManager.isTimeOut || adState.isTimeOut) {
                adState.loadState = 3;
                if (adState.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                adState.errorCode = 20019;
                adState.errorMessage = desc;
            } else {
                // With a null adConfig the non-timeout path records and reports nothing, so the
                // controller never hears of this failure.
                if (adConfig != null) {
                    EvvitraADEventManager.submitFillFail(adConfig, 20019 + "");
                    adState.loadState = 2;
                    adState.errorCode = 20019;
                    adState.errorMessage = desc;
                    loaderManager.onAdSourceFailed(adState);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
