/*
 * Turns one platform's feed adapter callbacks into shared load state, event reports and calls on
 * the AdLoadController and the app's BidResultListener. All state is reached through the
 * FeedInitCallback passed in, which holds the config, adapter, AdLoadState, controller and app
 * callback for one source. Load results count only while neither the controller nor this source
 * has timed out. A late result marks the source with state 3 and leaves the controller alone. Each
 * callback catches any Throwable and uploads it through the SDK manager, so the adapter never sees
 * an exception from here.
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

public final class FeedAdListener implements EvvitraBiddingListener {
    /**
     * Per-source context created by the init callback. Every callback below reads and writes
     * through it.
     */
    public final FeedInitCallback feedLoader;

    public FeedAdListener(final FeedInitCallback feedLoader) {
        this.feedLoader = feedLoader;
    }

    @Override
    public final void onAdLoadFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + "  onAdLoadFailure code=" + errorId + " desc=" + message + " ,issIsTimeOut()= " + this.feedLoader.loadState.timedOut + " ,isTimeOut= " + this.feedLoader.feedManager.timedOut + " ,getId= " + this.feedLoader.sourceBean.getId());
            AdLoadController feedManager = this.feedLoader.feedManager;
            // Taken when the controller or this source has timed out. The state becomes 3 and the
            // error is kept, but onLoadFailed is not called. The timeout fill-fail event is sent
            // only if the source itself timed out, so a controller-only timeout sends nothing.
            if (feedManager.timedOut || this.feedLoader.loadState.timedOut) {
                this.feedLoader.loadState.state = 3;
                if (this.feedLoader.loadState.timedOut) {
                    EvvitraADEventManager.submitFillFail(this.feedLoader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                this.feedLoader.loadState.errorCode = errorId;
                this.feedLoader.loadState.errorMessage = message;
            } else if (this.feedLoader.adConfig != null) {
                // Runs only without a timeout and with a non-null config. A null config here drops
                // the failure without touching loadState. The platform's errorId is reported, then
                // state 2 and the error are set before the controller is notified.
                EvvitraADEventManager.submitFillFail(this.feedLoader.adConfig, String.valueOf(errorId));
                this.feedLoader.loadState.state = 2;
                this.feedLoader.loadState.errorCode = errorId;
                this.feedLoader.loadState.errorMessage = message;
                feedManager.onLoadFailed(this.feedLoader.loadState);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoaded(final View view, final double price, String key) {
        try {
            // The logged price is the reported price multiplied by loadState.price. setBidPrice
            // below receives the unscaled price.
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + "  onAdLoaded  price=" + price * this.feedLoader.loadState.price + " ,issIsTimeOut()= " + this.feedLoader.loadState.timedOut + " ,isTimeOut= " + this.feedLoader.feedManager.timedOut + " ,getId= " + this.feedLoader.sourceBean.getId());
            AdLoadController feedManager = this.feedLoader.feedManager;
            // A late fill is marked state 3. Its view and price are discarded and loadedCount is
            // left unchanged.
            if (feedManager.timedOut || this.feedLoader.loadState.timedOut) {
                this.feedLoader.loadState.state = 3;
                if (this.feedLoader.loadState.timedOut) {
                    EvvitraADEventManager.submitFillFail(this.feedLoader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
            } else {
                // Raised before the config check, so an on-time fill with a null adConfig is
                // counted but never registered.
                feedManager.loadedCount++;
                if (this.feedLoader.adConfig != null) {
                    this.feedLoader.loadState.state = 1;
                    this.feedLoader.loadState.setBidPrice(price);
                    this.feedLoader.loadState.view = view;
                    // The source is registered with its adapter and key only after its state,
                    // price and view are set. Registration comes before the fill-success event and
                    // the controller's onLoadSucceeded.
                    feedManager.addLoadSource(this.feedLoader.loadState, this.feedLoader.adapter, key);
                    EvvitraADEventManager.submitFillSuccess(this.feedLoader.adConfig, this.feedLoader.loadState.requestId);
                    AdLoadController.onLoadSucceeded(feedManager);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderSuccess() {
        try {
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + "  onAdRenderSuccess  (null == view)= isFinished()" + this.feedLoader.feedManager.loadAdCallback);
            // Render outcomes are only reported as events. They are not forwarded to the app
            // callback.
            EvvitraADEventManager.submitRenderSuccess(this.feedLoader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + " code=" + errorId + " desc=" + message + "  onAdRenderFailure  isFinished()" + this.feedLoader.feedManager.loadAdCallback);
            EvvitraADEventManager.submitRenderFail(this.feedLoader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdExposure() {
        try {
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + "  onAdExposure  isLoadAdCallback=" + this.feedLoader.feedManager.loadAdCallback);
            // A trigger event goes first, then an impression tagged with this source's sourceId
            // and requestId. The app callback is told last, and only if present.
            EvvitraADEventManager.submitTrigger(this.feedLoader.adConfig);
            EvvitraADEventManager.submitImp(this.feedLoader.adConfig, this.feedLoader.loadState.sourceId, this.feedLoader.loadState.requestId);
            BidResultListener feedListener = this.feedLoader.callback;
            if (null != feedListener) {
                feedListener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Video start, video completion, play failure and skip are ignored for feeds.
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
            String TAG = this.feedLoader.feedManager.TAG;
            String platformName = this.feedLoader.loadState.getPlatformName();
            LogEvvitra.e(TAG + " loadFeed plat=" + platformName + "  onAdClick  isLoadAdCallback=" + this.feedLoader.feedManager.loadAdCallback);
            BidResultListener feedListener = this.feedLoader.callback;
            EvvitraAdapterADConfig adConfig = this.feedLoader.adConfig;
            if (null != feedListener) {
                // the click is only forwarded when the config passes the click filter
                if (BaseLoadController.passesClickBackFilter(adConfig)) {
                    feedListener.onAdClick();
                }
            }
            // Sent whenever adConfig is non-null, with the config's click type. This does not
            // depend on the app callback or the filter above.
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
            String TAG = this.feedLoader.feedManager.TAG;
            String platformName = this.feedLoader.loadState.getPlatformName();
            LogEvvitra.e(TAG + " loadFeed plat=" + platformName + "  onAdClose  isLoadAdCallback=" + this.feedLoader.feedManager.loadAdCallback);
            // The close event is sent before the app callback is told.
            EvvitraADEventManager.submitClose(this.feedLoader.adConfig);
            BidResultListener feedListener = this.feedLoader.callback;
            if (null != feedListener) {
                feedListener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdShowFailure(final int errorId, final String message) {
        try {
            LogEvvitra.e(this.feedLoader.feedManager.TAG + " loadFeed plat=" + this.feedLoader.loadState.getPlatformName() + " code=" + errorId + " desc=" + message + "  onAdShowFailure isFinished()" + this.feedLoader.feedManager.loadAdCallback);
            BidResultListener feedListener = this.feedLoader.callback;
            if (null != feedListener) {
                // No event is sent for show failures. The app receives an EvvitraAdError with the
                // fixed code 10026 and the render-error message, plus the platform's errorId as a
                // string and its message.
                feedListener.onAdShowFailure(new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(errorId), message));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
