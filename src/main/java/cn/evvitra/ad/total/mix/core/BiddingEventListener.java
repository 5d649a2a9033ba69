/*
 * Receives every event from one network adapter's interstitial and routes it through the
 * AdSourceInitializer it holds. Load results update that source's AdLoadState and the
 * AdLoadController. Show, exposure, click and close events are reported to the event manager and
 * forwarded to the bid-result listener. Both load callbacks first check the controller's and the
 * source's timeout flags; once either flag is set, the result is kept only as state 3 and the
 * controller is not told. The skip and video callbacks are empty, and each handler catches
 * Throwable and uploads it.
 */
package cn.evvitra.ad.total.mix.core;

import android.view.View;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdapterADConfig;
import cn.evvitra.ad.total.mix.base.bid.EvvitraBiddingListener;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

public final class BiddingEventListener implements EvvitraBiddingListener {
    public final AdSourceInitializer holder;

    public BiddingEventListener(AdSourceInitializer holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdLoaded(View view, double price, String adInfo) {
        try {
            // The logged price is the state's existing price multiplied by the reported one, while
            // setPrice below receives the raw reported value.
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdLoaded  price=" + (holder.adState.price * price) + " ,issIsTimeOut()= " + holder.adState.isTimeOut + " ,isTimeOut= " + holder.loaderManager.isTimeOut + " ,getId= " + holder.sourceBean.getId());
            if (!holder.loaderManager.isTimeOut && !holder.adState.isTimeOut) {
                // resultCount rises for any in-time success before the adConfig null check, so a
                // success with a null config is counted but otherwise ignored.
                holder.loaderManager.resultCount++;
                if (holder.adConfig != null) {
                    // State 1 marks a usable result. The price and view are stored before
                    // onAdSourceLoaded is called, so the controller can use them for bidding.
                    holder.adState.loadState = 1;
                    //可以进行竞价处理了
                    holder.adState.setPrice(price);
                    holder.adState.view = view;
                    holder.loaderManager.onAdSourceLoaded(holder.adState, holder.adapter, adInfo);
                    EvvitraADEventManager.submitFillSuccess(holder.adConfig, holder.adState.sourceId);
                    // The static onSourceFilled is called with the controller only after the
                    // fill-success event has been submitted.
                    AdLoadController.onSourceFilled(holder.loaderManager);
                }
            } else {
                // A late success discards its view and price; the timeout fill failure is reported
                // only when this source itself timed out.
                holder.adState.loadState = 3;
                if (holder.adState.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(holder.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdShowFailure(int code, String desc) {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + " code=" + code + " desc=" + desc + "  onAdShowFailure isFinished()" + holder.loaderManager.isFinished);
            if (holder.bidResultListener != null) {
                // Show failures are rewrapped with code 10026 and the render-error message; the
                // adapter's code is passed as text and its description alongside it.
                holder.bidResultListener.onAdShowFailure(
                        new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(),
                                String.valueOf(code), desc));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(int code, String desc) {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdLoadFailure code=" + code + " desc=" + desc + " ,issIsTimeOut()= " + holder.adState.isTimeOut + " ,isTimeOut= " + holder.loaderManager.isTimeOut + " ,getId= " + holder.sourceBean.getId());
            // Follows the same rules as AdSourceInitializer.onFail, but keeps the adapter's own
            // code in place of 20019.
            if (!holder.loaderManager.isTimeOut && !holder.adState.isTimeOut) {
                if (holder.adConfig != null) {
                    EvvitraADEventManager.submitFillFail(holder.adConfig, String.valueOf(code));
                    holder.adState.loadState = 2;
                    holder.adState.errorCode = code;
                    holder.adState.errorMessage = desc;
                    holder.loaderManager.onAdSourceFailed(holder.adState);
                }
            } else {
                holder.adState.loadState = 3;
                if (holder.adState.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(holder.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                // On the late path the error is still stored in the state, even though the
                // controller is not notified.
                holder.adState.errorCode = code;
                holder.adState.errorMessage = desc;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdExposure() {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdExposure    isFinished()" + holder.loaderManager.isFinished + " ,getLoadSuccessState= " + holder.adState.loadState);
            //上报日志
            EvvitraADEventManager.submitImp(holder.adConfig, holder.adState.adInfo, holder.adState.sourceId);
            // The impression is submitted before the listener callback, using the adInfo and
            // sourceId held in the state.
            if (holder.bidResultListener != null) {
                holder.bidResultListener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdSkip() {

    }

    @Override
    public final void onAdClose() {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdClose   isFinished()" + holder.loaderManager.isFinished);
            // The close event is reported even when no listener is attached.
            EvvitraADEventManager.submitClose(holder.adConfig);
            if (holder.bidResultListener != null) {
                holder.bidResultListener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdClick() {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdClick    isFinished()" + holder.loaderManager.isFinished + " ,evvitraBidResultListener " + holder.bidResultListener);
            EvvitraAdapterADConfig adConfig = holder.adConfig;
            // The app hears about a click only when ClickBackFilter passes for this config. The
            // click event is still submitted with the config's click type whenever the config is
            // present.
            if (holder.bidResultListener != null && ClickBackFilter.passesClickBackFilter(adConfig)) {
                holder.bidResultListener.onAdClick();
            }
            //上报日志
            if (adConfig != null) {
                EvvitraADEventManager.submitClick(adConfig, adConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 视频开始播放
     */
    @Override
    public final void onAdVideoStart() {

    }

    /**
     * 视频播放完毕
     */
    @Override
    public final void onAdVideoComplete() {

    }

    /**
     * 视频播放失败
     *
     * @param code 错误码
     * @param desc 错误描述
     */
    @Override
    public final void onAdPlayFailure(int code, String desc) {

    }

    @Override
    public final void onAdRenderSuccess() {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + "  onAdRenderSuccess " + " (null == view)= isFinished()" + holder.loaderManager.isFinished);
            // Render results are only reported: neither changes the load state nor reaches the
            // listener.
            EvvitraADEventManager.submitRenderSuccess(holder.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderFailure(int code, String desc) {
        try {
            LogEvvitra.e(holder.loaderManager.logTag + " loadInterstitial plat=" + holder.adState.getPlatform() + " code=" + code + " desc=" + desc + "  onAdRenderFailure " + " isFinished()" + holder.loaderManager.isFinished);
            EvvitraADEventManager.submitRenderFail(holder.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
