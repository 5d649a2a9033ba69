/*
 * Receives load, display and interaction callbacks from an adapter for one interstitial source. It
 * reads the session, state, config and outer listener through the InterstitialInitCallback that
 * created it. Load results update the AdLoadState and the AdSessionManager. A result arriving
 * after a timeout is marked 3 and dropped. A failure in time is marked 2 and added to the fail
 * list. A success is marked 1, priced and added to the loaded list, and is followed by a session
 * state check. Display and interaction callbacks submit tracking events and forward click,
 * exposure, close and show failure to the outer listener when one is set. Each non-empty handler
 * catches Throwable and reports it to the SDK manager.
 */
package cn.evvitra.ad.total.mix.core;

import android.view.View;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bid.EvvitraBiddingListener;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

/**
 * 插屏广告加载监听器
 */
public final class InterstitialLoadListener implements EvvitraBiddingListener {

    public final InterstitialInitCallback owner;

    public InterstitialLoadListener(InterstitialInitCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClick() {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial   onAdClick   isFinished()" + owner.session.isFinished);
            // The outer listener hears the click only when AdLoadManager.shouldNotifyClick allows
            // it for this config. The click event, however, is submitted whenever a config exists.
            if (owner.listener != null && AdLoadManager.shouldNotifyClick(owner.adConfig)) {
                owner.listener.onAdClick();
            }
            if (owner.adConfig != null) {
                EvvitraADEventManager.submitClick(owner.adConfig, owner.adConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(int code, String message) {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial plat=" + owner.state.getPlatName() + "  onAdLoadFailure code=" + code + " desc=" + message
                    + " ,issIsTimeOut()= " + owner.state.isTimeOut
                    + " ,isTimeOut= " + owner.session.isTimeOut + " ,getId= " + owner.sourcesBean.getId());
            //超过超时时间则回传失败
            if (owner.session.isTimeOut || owner.state.isTimeOut) {
                // 无广告填充回传
                owner.state.loadStatus = 3;
                // Only a per-source timeout triggers the timed-out fill report. The adapter's code
                // and message are still stored for either kind of timeout, but the state is not
                // added to the fail list.
                if (owner.state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(owner.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                owner.state.errorCode = code;
                owner.state.errorDesc = message;
                return;
            }
            if (owner.adConfig != null) {
                // 上报填充失败
                EvvitraADEventManager.submitFillFail(owner.adConfig, String.valueOf(code));
                // 设置成服务降级②，并传给服务降级列表
                owner.state.loadStatus = 2;
                owner.state.errorCode = code;
                owner.state.errorDesc = message;
                owner.session.addFailSource(owner.state);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoaded(View interstitialAdView, double price, String auctionType) {
        try {
            // The logged price is scaled by priceRatio, so a ratio of 0.8 and a price of 10.0 log
            // 8.0. updatePrice below receives the unscaled 10.0.
            LogEvvitra.e(owner.session.logTag + " loadInterstitial plat=" + owner.state.getPlatName() + "  onAdLoaded  price=" + (owner.state.priceRatio * price)
                    + " ,issIsTimeOut()= " + owner.state.isTimeOut
                    + " ,isTimeOut= " + owner.session.isTimeOut + " ,getId= " + owner.sourcesBean.getId());
            //超过超时时间则回传失败
            if (owner.session.isTimeOut || owner.state.isTimeOut) {
                // 无广告填充回传
                owner.state.loadStatus = 3;
                if (owner.state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(owner.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                // A late success leaves errorCode and errorDesc untouched and never reaches
                // loadedCount or the loaded list.
                return;
            }

            //成功个数加1
            owner.session.loadedCount++;

            // loadedCount is incremented before this null check, so a success without a config is
            // counted but never added as a loaded source.
            if (owner.adConfig == null) {
                return;
            }

            // The state is updated and added to the session's loaded list before checkLoadState
            // runs at the end, so that check sees this source.
            owner.state.loadStatus = 1;
            owner.state.updatePrice(price);
            // 添加成功广告到上下文列表
            owner.session.addLoadSource(owner.state, owner.adapter, auctionType);
            // 广告填充成功
            EvvitraADEventManager.submitFillSuccess(owner.adConfig, owner.state.eventExtra);
            // 加载状态更新
            AdSessionManager.checkLoadState(owner.session);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdExposure() {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial   onAdExposure   isFinished()" + owner.session.isFinished);
            // The impression carries the state's current price rather than a value passed in by
            // the adapter.
            EvvitraADEventManager.submitImp(owner.adConfig, owner.state.price, owner.state.eventExtra);
            if (owner.listener != null) {
                owner.listener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdClose() {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial   onAdClose   isFinished()" + owner.session.isFinished);
            EvvitraADEventManager.submitClose(owner.adConfig);
            if (owner.listener != null) {
                owner.listener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderFailure(int code, String message) {
        try {
            // Render results only submit events; they change neither the load state nor the outer
            // listener.
            LogEvvitra.e(owner.session.logTag + " loadInterstitial plat=" + owner.state.getPlatName() + " code=" + code + " desc=" + message + "  onAdRenderFailure   isFinished()" + owner.session.isFinished);
            EvvitraADEventManager.submitRenderFail(owner.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderSuccess() {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial plat=" + owner.state.getPlatName() + "  onAdRenderSuccess  (null == view)= isFinished()" + owner.session.isFinished);
            EvvitraADEventManager.submitRenderSuccess(owner.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Video start, completion, skip and play failure are ignored for interstitials.
     */
    @Override
    public final void onAdVideoStart() {
    }

    @Override
    public final void onAdVideoComplete() {
    }

    @Override
    public final void onAdSkip() {
    }

    @Override
    public final void onAdShowFailure(int code, String message) {
        try {
            LogEvvitra.e(owner.session.logTag + " loadInterstitial code=" + code + " desc=" + message + "   onAdShowFailure   isFinished()" + owner.session.isFinished);
            if (owner.listener != null) {
                // Show failures reach the outer listener as error 10026 with the render-error
                // message. The adapter's code, as a string, and its message are kept alongside.
                owner.listener.onAdShowFailure(new EvvitraAdError(10026,
                        EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(code), message));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    @Override
    public final void onAdPlayFailure(int code, String message) {
    }
}
