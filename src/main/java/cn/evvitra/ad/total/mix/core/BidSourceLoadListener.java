/*
 * Bridges a bid source's load outcome to the BaseLoadAdSource it was built with. A successful bid
 * marks the loader's result as success, and a failure passes the error on to it. Each callback
 * logs first, and any thrown Throwable is reported to the SDK manager instead of escaping to the
 * caller.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

/**
 * bid资源加载监听
 */
public final class BidSourceLoadListener implements BidLoadListener {
    public final BaseLoadAdSource loader;

    public BidSourceLoadListener(BaseLoadAdSource loader) {
        this.loader = loader;
    }

    @Override
    public final void onBidLoadSuccess(double bidPrice) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadInterstitial onAdLoadSuccess bidPrice=" + bidPrice);
            // The bid price is only logged here, because setLoadSuccessResultSource takes no
            // price.
            loader.setLoadSuccessResultSource();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(EvvitraAdError adError) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadInterstitial onAdLoadFailure:" + adError.getFullErrorInfo());
            loader.setLoadFailResultSource(adError);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
