/*
 * Passes a bid source's load outcome on to its BaseLoadAdSource. Success calls
 * setLoadSuccessResultSource, and failure calls setLoadFailResultSource with the error. The
 * success price is only logged, not passed on.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

public final class BidSourceListener2 implements AdLoadListener {
    public final BaseLoadAdSource bidSource;

    public BidSourceListener2(final BaseLoadAdSource bidSource) {
        this.bidSource = bidSource;
    }

    @Override
    public final void onAdLoadSuccess(double price) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadBanner onAdLoadSuccess bidPrice=" + price);
            bidSource.setLoadSuccessResultSource();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        try {
            // Any exception, including the one a null error raises here, is uploaded and swallowed
            // rather than thrown to the caller.
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadBanner onAdLoadFailure:" + error.getFullErrorInfo());
            bidSource.setLoadFailResultSource(error);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

}
