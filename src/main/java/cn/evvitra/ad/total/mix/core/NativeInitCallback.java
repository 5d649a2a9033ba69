/*
 * Handles the outcome of initializing an adapter for one native ad source. On success it reports a
 * request event and asks the adapter to load a native ad. The load reports through a
 * NativeAdLoadListener built on this object, which reads its loader, state, config, adapter and
 * sourcesBean. On failure it stores error code 20019 and the message on the state. If the
 * AdLoadController or the source has timed out, the state becomes 3 and is not listed as failed.
 * Otherwise, when a config is present, it becomes 2, a fill failure is submitted and the state
 * goes to the controller's fail list.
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
 * 原生广告初始化回调
 */
public final class NativeInitCallback implements EvvitraMediaInitCallback {

    public final AdLoadController loader;
    public final AdLoadState state;
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourcesBean;

    public NativeInitCallback(AdLoadController loader, AdLoadState state, EvvitraAdapterADConfig config,
                       BaseAdAdapter adapter, EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourcesBean) {
        this.loader = loader;
        this.state = state;
        this.adConfig = config;
        this.adapter = adapter;
        this.sourcesBean = sourcesBean;
    }

    @Override
    public final void onSuccess() {
        try {
            LogEvvitra.e(loader.logTag + " loadNative plat=" + state.getPlatName() + " init onSuccess......");
            EvvitraADEventManager.submitReq(adConfig);
            // A new NativeAdLoadListener is created for each successful init, so that load reports
            // through this callback's loader and state.
            adapter.loadNativeAD(loader.context, adConfig, new NativeAdLoadListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onFail(String failMSG) {
        try {
            LogEvvitra.e(loader.logTag + " loadNative plat=" + state.getPlatName() + "  onFail code=20019 desc=" + failMSG
                    + " ,issIsTimeOut()= " + state.isTimeOut
                    + " ,isTimeOut= " + loader.isTimeOut + " ,getId= " + sourcesBean.getId());
            //超过超时时间则回传失败
            if (loader.isTimeOut || state.isTimeOut) {
                // 无广告填充回传
                state.loadStatus = 3;
                // Only a per-source timeout submits the timed-out fill failure; a controller-wide
                // timeout only updates the state.
                if (state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                state.errorCode = 20019;
                state.errorDesc = failMSG;
                return;
            }
            // Without a config nothing is reported, and the state keeps its earlier status and
            // error.
            if (adConfig != null) {
                // 上报广告填充失败
                EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                // 设置成服务降级②，并传给服务降级列表
                state.loadStatus = 2;
                state.errorCode = 20019;
                state.errorDesc = failMSG;
                loader.addFailSource(state);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
