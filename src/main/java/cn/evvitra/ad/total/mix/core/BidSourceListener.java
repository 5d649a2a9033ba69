/*
 * Passes the load callbacks of a bid source back to its BaseLoadAdSource. On success it marks the
 * loader's result source as loaded, and the price is only logged. On failure it hands the error to
 * the loader so the loader can record it. Any Throwable is uploaded rather than thrown to the
 * caller.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

public final class BidSourceListener implements AdLoadListener {
    public final BaseLoadAdSource loader;

    public BidSourceListener(BaseLoadAdSource loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdLoadSuccess(double price) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadNative onAdLoadSuccess bidPrice=" + price);
            loader.setLoadSuccessResultSource();
        } catch (Throwable error) {
            EvvitraSDkManager.getInstance().upLoadCatchException(error);
        }
    }

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadNative onAdLoadFailure:" + error.getFullErrorInfo());
            loader.setLoadFailResultSource(error);
        } catch (Throwable error1) {
            EvvitraSDkManager.getInstance().upLoadCatchException(error1);
        }
    }
}
