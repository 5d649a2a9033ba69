/*
 * Bridges one ad source's media-SDK initialisation to its reward-video load. It bundles everything
 * one source attempt needs: the shared AdLoadController, this source's AdLoadState, its adapter
 * config, the adapter, the source bean and an optional AdRequestCallback. It passes itself as the
 * host of the RewardVideoAdListener it creates, so the load callbacks read the same objects. Init
 * success starts the load, and init failure follows the same late-result and next-source rules as
 * a load failure.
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

public final class RewardVideoLoadCallback implements EvvitraMediaInitCallback {
    
    public final AdLoadController manager;
    public final AdLoadState fillResult;
    public final EvvitraAdapterADConfig adConfig;
    public final BaseAdAdapter adapter;
    public final EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean;
    public final AdRequestCallback rewardController;
    
    public RewardVideoLoadCallback(
            AdLoadController manager,
            AdLoadState fillResult,
            EvvitraAdapterADConfig adConfig,
            BaseAdAdapter adapter,
            EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourceBean,
            AdRequestCallback rewardController) {
        this.manager = manager;
        this.fillResult = fillResult;
        this.adConfig = adConfig;
        this.adapter = adapter;
        this.sourceBean = sourceBean;
        this.rewardController = rewardController;
    }
    
    @Override
    public void onSuccess() {
        try{
            LogEvvitra.e(manager.logTag + " loadRewardVideo plat=" + fillResult.getPlatform() + " init onSuccess......");
            // The request event is submitted before the load starts, so it precedes any fill or
            // fill-fail event for this adConfig.
            EvvitraADEventManager.submitReq(adConfig);
            // Loads with the controller's context; a fresh listener is created on each call, all
            // sharing this callback as host.
            adapter.loadRewardVideoAD(manager.context, adConfig, new RewardVideoAdListener(RewardVideoLoadCallback.this));
        } catch (Throwable e){
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onFail(String error) {
        try {
            LogEvvitra.e(manager.logTag + " loadRewardVideo plat=" + fillResult.getPlatform() + "  onFail code=20019 desc=" + error + " ,issIsTimeOut()= " + fillResult.isTimeOut + " ,isTimeOut= " + manager.isLoadCancelled + " ,getId= " + sourceBean.getId());
            // Init failures are recorded under the fixed code 20019 with the init error text. A
            // late failure only records it, while a timely one also reports a fill failure and
            // moves on to the next source.
            if (manager.isLoadCancelled || fillResult.isTimeOut) {
                fillResult.state = 3;
                if (fillResult.isTimeOut) EvvitraADEventManager.submitFillFail(adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                fillResult.errorCode = 20019;
                fillResult.errorMsg =  error;
                return;
            }
            if (null != adConfig) {
                EvvitraADEventManager.submitFillFail(adConfig, String.valueOf(20019));
                fillResult.state = 2;
                fillResult.errorCode = 20019;
                fillResult.errorMsg =  error;
                //去加载下一个广告源
                manager.onSourceFailed(fillResult);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }
}
