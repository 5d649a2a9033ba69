/*
 * Reacts to one banner source's platform init result. On success it submits a request event and
 * asks the adapter to load a banner, passing a BannerAdListener built around this object so load
 * results reach the same shared fields. On failure it records the fixed code 20019 and the message
 * in the AdLoadState: as a late result (state 3) when the controller's load is cancelled or the
 * source timed out, and otherwise as a fill failure (state 2) that is reported and passed to
 * sourceFailed.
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
 * @Description Adapter 初始化回调处理
 */
public final class AdapterInitCallback implements EvvitraMediaInitCallback {
    /**
     * Outer listener that BannerAdListener null-checks before forwarding exposure, click, close
     * and show-failure events.
     */
    public final BidResultListener listener;
    public final BaseAdAdapter adapter;
    public final EvvitraAdapterADConfig adConfig;
    /**
     * Per-source state shared with BannerAdListener, which writes state, price, view and error
     * fields into it for the controller.
     */
    public final AdLoadState adSource;
    public final AdLoadController waterfall;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;

    /**
     * 构造AdapterInitCallback callback
     *
     * @param adLoadController adLoadController
     * @param adSource         广告源数据
     * @param adConfig         adConfig
     * @param adapter          adapter
     * @param sourceBean       广告信息
     * @param listener         listener
     */
    public AdapterInitCallback(AdLoadController adLoadController, AdLoadState adSource, EvvitraAdapterADConfig adConfig, BaseAdAdapter adapter, EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean, BannerResultListener listener) {
        this.waterfall = adLoadController;
        this.adSource = adSource;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        try {
            LogEvvitra.e(waterfall.logTag + " loadBanner plat=" + adSource.getPlatformName() + " init onSuccess......");
            // The request event goes out before loading, so it precedes any fill success or fail
            // event BannerAdListener submits for this source.
            EvvitraADEventManager.submitReq(adConfig);
            adapter.loadBannerAD(waterfall.context, adConfig,new BannerAdListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onFail(String msg) {
        try {
            LogEvvitra.e(waterfall.logTag + " loadBanner plat=" + adSource.getPlatformName() + "  onFail code=" + 20019 + " desc=" + msg + " ,issIsTimeOut()= " + adSource.isTimeOut + " ,isTimeOut= " + waterfall.isLoadCancelled + " ,getId= " + sourceBean.getId());
            // A failure after cancel or timeout is stored as state 3 without calling sourceFailed;
            // only the timeout case also submits a fill-fail event, and it uses the timeout error
            // code rather than 20019.
            if (waterfall.isLoadCancelled || adSource.isTimeOut) {
                adSource.state = 3;
                if (adSource.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }

                adSource.errorCode = 20019;
                adSource.errorMessage = msg;
            } else if (adConfig != null) {
                EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                adSource.state = 2;
                adSource.errorCode = 20019;
                adSource.errorMessage = msg;
                waterfall.sourceFailed(adSource);
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
