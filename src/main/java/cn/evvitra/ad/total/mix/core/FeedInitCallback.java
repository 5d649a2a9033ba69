/*
 * Handles the outcome of starting one platform's SDK for a feed source, then starts that
 * platform's feed load on success. It keeps the controller, load state, config, adapter, source
 * bean and app callback for that source. It hands itself to a new FeedAdListener, so load
 * callbacks update the same AdLoadState and controller. The callback arrives typed as
 * AdCallbackBase but is stored as a BidResultListener, so it must be one. An init failure uses the
 * fixed code 20019 under the same timeout rules as a load failure.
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

public final class FeedInitCallback implements EvvitraMediaInitCallback {
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final BidResultListener callback;
    public final AdLoadState loadState;
    public final AdLoadController feedManager;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;

    public FeedInitCallback(final AdLoadController feedManager,
                     final AdLoadState loadState,
                     final EvvitraAdapterADConfig adConfig,
                     final BaseAdAdapter adapter,
                     final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean,
                     final AdCallbackBase callback) {
        this.feedManager = feedManager;
        this.loadState = loadState;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        this.callback = callback;
    }

    @Override
    public final void onFail(final String message) {
        try {
            LogEvvitra.e(feedManager.TAG + " loadFeed plat=" + loadState.getPlatformName() + "  onFail code=20019 desc=" + message + " ,issIsTimeOut()= " + loadState.timedOut + " ,isTimeOut= " + feedManager.timedOut + " ,getId= " + sourceBean.getId());
            // Under a controller or source timeout, the failure is stored with state 3 and the
            // controller is not called. Otherwise, with a non-null config, state 2 is set and
            // onLoadFailed runs. A null config outside a timeout changes nothing.
            if (feedManager.timedOut || loadState.timedOut) {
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
                feedManager.onLoadFailed(loadState);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onSuccess() {
        try {
            LogEvvitra.e(feedManager.TAG + " loadFeed plat=" + loadState.getPlatformName() + " init onSuccess......");
            // The request event goes out before the load is started, so it precedes any fill
            // event.
            EvvitraADEventManager.submitReq(adConfig);
            // The platform loads into the controller's feedContext and reports back through a
            // listener wrapping this object.
            adapter.loadFeedAD(feedManager.feedContext, adConfig, new FeedAdListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
