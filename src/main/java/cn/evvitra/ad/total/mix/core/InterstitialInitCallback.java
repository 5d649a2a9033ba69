/*
 * Handles the outcome of initializing an adapter for one interstitial source. On success it
 * reports a request event and starts the interstitial load. It passes itself to an
 * InterstitialLoadListener, which reads the session, state, config and listener held here. On
 * failure it records error code 20019 and the message on the AdLoadState. If the session or this
 * source has already timed out, the state is marked 3 and kept out of the fail list. Otherwise it
 * is marked 2 and handed to the session's fail-source list.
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
 * 插屏初始化回调
 */
public final class InterstitialInitCallback implements EvvitraMediaInitCallback {

    /**
     * The fields are public final so the InterstitialLoadListener created in onSuccess can read
     * them directly.
     */
    public final AdSessionManager session;
    public final BaseAdAdapter adapter;
    public final EvvitraAdapterADConfig adConfig;
    public final BidResultListener listener;
    public final AdLoadState state;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourcesBean;

    public InterstitialInitCallback(BaseAdAdapter adapter, EvvitraAdapterADConfig config,
                             EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourcesBean,
                             AdLoadState state,
                             AdSessionManager session, BidResultListener listener) {
        this.session = session;
        this.adapter = adapter;
        this.adConfig = config;
        this.state = state;
        this.sourcesBean = sourcesBean;
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        try {
            // 上报请求事件
            EvvitraADEventManager.submitReq(adConfig);
            // The request event is submitted before the load call, so it is already reported even
            // if loadInterstitialAD throws.
            adapter.loadInterstitialAD(session.context, adConfig, new InterstitialLoadListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onFail(String failMSG) {
        try {
            LogEvvitra.e(session.logTag + " loadInterstitial plat=" + state.getPlatName() + "  onFail code=20019 desc=" + failMSG
                    + " ,issIsTimeOut()= " + state.isTimeOut
                    + " ,isTimeOut= " + session.isTimeOut + " ,getId= " + sourcesBean.getId());
            //超过超时时间则回传失败
            if (session.isTimeOut || state.isTimeOut) {
                // 无广告填充回传
                state.loadStatus = 3;
                // Only a per-source timeout submits the timed-out fill failure; a session-wide
                // timeout alone just updates the state.
                if (state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                state.errorCode = 20019;
                state.errorDesc = failMSG;
                return;
            }
            // With no config the failure is neither reported nor added to the fail list, and the
            // state keeps its earlier status and error.
            if (adConfig != null) {
                // 上报广告填充失败
                EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                // 设置成服务降级②，并传给服务降级列表
                state.loadStatus = 2;
                state.errorCode = 20019;
                state.errorDesc = failMSG;
                session.addFailSource(state);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
