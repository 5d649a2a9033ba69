/*
 * Receives the load outcome of a splash ad under bidding and hands it to the BaseLoadAdSource it
 * was built with. Success marks the source as loaded, and failure passes the error on. Each
 * callback logs first, then reports any Throwable to EvvitraSDkManager so it never reaches the
 * caller.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

/**
 * 竞价模式 - 开屏广告
 * 回调监听
 */

public final class BidSplashLoadListener implements AdLoadListener {

    /**
     * 当前广告bean
     */
    public final BaseLoadAdSource bidSource;
    public BidSplashLoadListener(BaseLoadAdSource bidSource) {
        this.bidSource = bidSource;
    }



    @Override
    public void onAdLoadSuccess(double bidPrice) {
        //当前竞价的接口回调开屏加载成功
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadSplash onAdLoadSuccess bidPrice=" + bidPrice);
            // The bid price is only logged, and the source is told of success without it.
            bidSource.setLoadSuccessResultSource();
        }catch (Throwable e){
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }


    @Override
    public void onAdLoadFailure(EvvitraAdError error) {
        //当前竞价的接口回调开屏加载失败
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadSplash onAdLoadFailure:" + error.getFullErrorInfo());
            bidSource.setLoadFailResultSource(error);
        }catch (Throwable e){
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
