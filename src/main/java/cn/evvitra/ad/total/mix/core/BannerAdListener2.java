/*
 * Turns one platform's banner adapter callbacks into shared load state, event reports and calls on
 * the BannerLoadController and the app's BidResultListener. Every callback reads and writes
 * through one BannerInitCallback, which holds the config, adapter, AdLoadState, controller and app
 * callback for a single source. A load result reaches the controller only if neither the
 * controller nor this source has timed out. Late results only mark the source. Each callback
 * catches any Throwable and hands it to the SDK manager's exception upload, so nothing is thrown
 * back into the adapter.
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

public final class BannerAdListener2 implements EvvitraBiddingListener {
    /**
     * Per-source context shared with the init callback that created this listener. The listener
     * keeps no state of its own.
     */
    public final BannerInitCallback bannerLoader;

    public BannerAdListener2(final BannerInitCallback bannerLoader) {
        this.bannerLoader = bannerLoader;
    }

    @Override
    public final void onAdLoadFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.bannerLoader.bannerManager.TAG + " loadBanner plat=" + this.bannerLoader.loadState.getPlatformName() + "  onAdLoadFailure code=" + errorId + " desc=" + message + " ,issIsTimeOut()= " + this.bannerLoader.loadState.timedOut + " ,isTimeOut= " + this.bannerLoader.bannerManager.timedOut + " ,getId= " + this.bannerLoader.sourceBean.getId());
            BannerLoadController bannerManager = this.bannerLoader.bannerManager;
            // The timeout branch runs if either the whole controller or this one source timed out.
            // It sets state 3 and keeps the error, but never calls onLoadFailed, so a late failure
            // never reaches the controller. The timeout fill-fail event is sent only when the
            // source itself timed out. For example, controller timedOut true with
            // loadState.timedOut false sends no event.
            if (bannerManager.timedOut || this.bannerLoader.loadState.timedOut) {
                this.bannerLoader.loadState.state = 3;
                if (this.bannerLoader.loadState.timedOut) {
                    EvvitraADEventManager.submitFillFail(this.bannerLoader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                this.bannerLoader.loadState.errorCode = errorId;
                this.bannerLoader.loadState.errorMessage = message;
            } else if (this.bannerLoader.adConfig != null) {
                // Runs only when nothing timed out and adConfig is non-null. With a null config
                // the failure is dropped and loadState is left as it was. The platform's own
                // errorId is reported, and the error fields are set before onLoadFailed so the
                // controller sees them.
                EvvitraADEventManager.submitFillFail(this.bannerLoader.adConfig, String.valueOf(errorId));
                this.bannerLoader.loadState.state = 2;
                this.bannerLoader.loadState.errorCode = errorId;
                this.bannerLoader.loadState.errorMessage = message;
                bannerManager.onLoadFailed(this.bannerLoader.loadState);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoaded(final View view, final double price, String key) {
        try {
            BannerLoadController bannerManager = this.bannerLoader.bannerManager;
            // Same timeout test as on failure. A late fill is marked state 3, its view and price
            // are dropped, loadedCount is not raised and the controller is not told.
            if (bannerManager.timedOut || this.bannerLoader.loadState.timedOut) {
                this.bannerLoader.loadState.state = 3;
                if (this.bannerLoader.loadState.timedOut) {
                    EvvitraADEventManager.submitFillFail(this.bannerLoader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
            } else {
                // Counted before the config check, so a fill with a null adConfig still raises
                // loadedCount although it is never registered. Two on-time fills take the count
                // from 0 to 2.
                bannerManager.loadedCount++;
                if (this.bannerLoader.adConfig != null) {
                    this.bannerLoader.loadState.state = 1;
                    this.bannerLoader.loadState.setBidPrice(price);
                    this.bannerLoader.loadState.view = view;
                    // State, price and view are set first. The source is then registered with its
                    // adapter and key before onLoadSucceeded runs, so the controller already holds
                    // this source when it is notified.
                    bannerManager.addLoadSource(this.bannerLoader.loadState, bannerLoader.adapter, key);
                    EvvitraADEventManager.submitFillSuccess(this.bannerLoader.adConfig, this.bannerLoader.loadState.requestId);
                    BannerLoadController.onLoadSucceeded(bannerManager);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderSuccess() {
        try {
            LogEvvitra.e(this.bannerLoader.bannerManager.TAG + " loadBanner plat=" + this.bannerLoader.loadState.getPlatformName() + "  onAdRenderSuccess  (null == view)= isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            // Render results only go to event reports. The app callback is not told of them.
            EvvitraADEventManager.submitRenderSuccess(this.bannerLoader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.bannerLoader.bannerManager.TAG + " loadBanner plat=" + this.bannerLoader.loadState.getPlatformName() + " code=" + errorId + " desc=" + message + "  onAdRenderFailure   isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            EvvitraADEventManager.submitRenderFail(this.bannerLoader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdExposure() {
        try {
            LogEvvitra.e(this.bannerLoader.bannerManager.TAG + " loadBanner   onAdExposure   isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            // Exposure sends a trigger event, then an impression carrying this source's sourceId
            // and requestId. The app callback is told last, and only if one was given.
            EvvitraADEventManager.submitTrigger(this.bannerLoader.adConfig);
            EvvitraADEventManager.submitImp(this.bannerLoader.adConfig, this.bannerLoader.loadState.sourceId, this.bannerLoader.loadState.requestId);
            BidResultListener bannerListener = this.bannerLoader.callback;
            if (null != bannerListener) {
                bannerListener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Video start, video completion, play failure and skip are ignored for banners.
     */
    @Override
    public final void onAdVideoStart() {
    }

    @Override
    public final void onAdVideoComplete() {
    }

    @Override
    public final void onAdPlayFailure(int errorId, String message) {

    }

    @Override
    public final void onAdClick() {
        try {
            String TAG = this.bannerLoader.bannerManager.TAG;
            LogEvvitra.e(TAG + " loadBanner   onAdClick   isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            BidResultListener bannerListener = this.bannerLoader.callback;
            EvvitraAdapterADConfig adConfig = this.bannerLoader.adConfig;
            if (null != bannerListener) {
                // the click is only forwarded when the config passes the click filter
                if (BaseLoadController.passesClickBackFilter(adConfig)) {
                    bannerListener.onAdClick();
                }
            }
            // The click event goes out whenever adConfig is non-null, with the config's own click
            // type. This holds even when there is no app callback or the filter blocked
            // forwarding.
            if (null != adConfig) {
                EvvitraADEventManager.submitClick(adConfig, adConfig.getEvvitraADClickType());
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
            String TAG = this.bannerLoader.bannerManager.TAG;
            LogEvvitra.e(TAG + " loadBanner   onAdClose   isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            // Close is reported as an event before the app callback is told.
            EvvitraADEventManager.submitClose(this.bannerLoader.adConfig);
            BidResultListener bannerListener = this.bannerLoader.callback;
            if (null != bannerListener) {
                bannerListener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdShowFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.bannerLoader.bannerManager.TAG + " loadBanner code=" + errorId + " desc=" + message + "   onAdShowFailure   isFinished()" + this.bannerLoader.bannerManager.loadAdCallback);
            BidResultListener bannerListener = this.bannerLoader.callback;
            if (null != bannerListener) {
                // Show failures send no event. The app gets an EvvitraAdError with the fixed code
                // 10026 and the render-error message, along with the platform's errorId as a
                // string and its message.
                bannerListener.onAdShowFailure(new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(errorId), message));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
