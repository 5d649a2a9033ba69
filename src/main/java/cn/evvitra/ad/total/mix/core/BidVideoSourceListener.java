/*
 * Bridges a bid source's video load result back to its owning BaseLoadAdSource. Success and
 * failure both log first. Then, only when the source reports isLoadAll, they call finishLoad while
 * holding the source's monitor, passing null on success and the error on failure. Any throwable is
 * reported to the SDK manager and does not propagate to the caller.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

/**
 * 竞价广告源的视频加载结果监听器
 */
public final class BidVideoSourceListener implements AdLoadListener {

    /**
     * The load source that gets the result; its own monitor is what serializes the finishLoad
     * calls made from this listener.
     */
    public final BaseLoadAdSource source;

    public BidVideoSourceListener(BaseLoadAdSource source) {
        this.source = source;
    }

    @Override
    public void onAdLoadSuccess(double bidPrice) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadRewardVideo onAdLoadSuccess bidPrice=" + bidPrice);
            try {
                boolean loadAll = source.isLoadAll();
                LogEvvitra.e("EvvitraBaseLoadAdSource  setLoadVideoSuccessResultSource isLoadAll=  " + loadAll);
                if (loadAll) {
                    // Locks on the source so a success callback and a failure callback on the same
                    // source cannot run finishLoad at the same time.
                    synchronized (source) {
                        source.finishLoad(null);
                    }
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdLoadFailure(EvvitraAdError error) {
        try {
            LogEvvitra.e("EvvitraLoadAdSourceManager EvvitraBidAdSource loadRewardVideo onAdLoadFailure:" + error.getFullErrorInfo());
            try {
                boolean loadAll = source.isLoadAll();
                LogEvvitra.e("EvvitraBaseLoadAdSource  setLoadVideoFailResultSource isLoadAll=  " + loadAll);
                if (loadAll) {
                    synchronized (source) {
                        source.finishLoad(error);
                    }
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
