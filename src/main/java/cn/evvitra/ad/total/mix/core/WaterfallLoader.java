/*
 * Runs a layered ad waterfall for banner, feed, interstitial, native, reward video and splash
 * loads. The layers list holds one FixAdSourceData per layer. Each load call sets currentSource to
 * an AdSessionManager built from the layer at layerIndex, starts the matching load on it with a
 * format-specific layer callback holding this loader, and arms a countdown whose length depends on
 * whether layer 0 or a later layer is running. incrementLayerIndex moves the next load call on to
 * the next layer. The countdown itself only flags the session; handleTimeout ends the run, reports
 * to callback and sets timedOut.
 */
package cn.evvitra.ad.total.mix.core;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WaterfallLoader {
    public final Activity activity;
    public final Context context;
    /**
     * Fixed at construction: 0 for an empty list, or for a null list whose isEmpty call throws and
     * is reported.
     */
    public final int layerCount;
    public final List layers;
    public final AdCache timeoutConfig;
    /**
     * Session for the layer started most recently; replaced on each load call, and null once
     * layerIndex is past the last usable layer.
     */
    public AdSessionManager currentSource;
    /**
     * Read by handleTimeout together with lastPrice to choose between reporting a price and
     * reporting a timeout failure.
     */
    public boolean hasFill;
    public double lastPrice;
    public int layerIndex;
    /**
     * One single-thread scheduler per countdown; cancelTimeoutCountDown shuts it down and nulls
     * it, so at most one countdown is pending.
     */
    public ScheduledExecutorService timeoutExecutor;
    /**
     * Set by handleTimeout; after that, every load entry except loadNative returns before starting
     * a layer.
     */
    public boolean timedOut;
    public AdCacheData timeoutCallback;
    /**
     * Latest AdLoadListener given to a load call; handleTimeout reports the final result to it.
     */
    public AdLoadListener callback;

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param activity      当前 Activity
     * @param layers        各层广告数据
     * @param timeoutConfig 超时配置
     */
    public WaterfallLoader(Context context, Activity activity, ArrayList layers, AdCache timeoutConfig) {
        this.context = context;
        this.activity = activity;
        this.layers = layers;
        this.timeoutConfig = timeoutConfig;
        int count = 0;
        try {
            if (!layers.isEmpty()) {
                count = layers.size();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        layerCount = count;
    }

    /**
     * Static hook that moves to the next layer; the next load call then builds its session from
     * layers.get(layerIndex) and switches to the other-layer timeout.
     */
    public static void incrementLayerIndex(WaterfallLoader loader) {
        loader.layerIndex++;
    }


    public final AdSessionManager getCurrentLayerSource() {
        try {
            LogEvvitra.e("EvvitraFixAdManage " + "getPdLayer" + " currentLayerIndex= " + layerIndex + " ,pdLayerNum= " + layerCount);
            if (null != layers) {
                //当前层广告
                if (layerIndex < layerCount) {
                    FixAdSourceData fixAdSourceData = (FixAdSourceData) layers.get(layerIndex);
                    if (fixAdSourceData != null && !fixAdSourceData.fixList.isEmpty()) {
                        LogEvvitra.e("EvvitraFixAdManage " + "getPdLayer" + " currentLayerIndex= " + layerIndex + " ,fixAdData.getFixList()= " + fixAdSourceData.fixList);
                        // The session receives a 1-based layer number, so index 0 becomes layer 1.
                        return new AdSessionManager(context, activity, fixAdSourceData.fixList, timeoutConfig, layerIndex + 1);
                    }

                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return null;
    }


    public final boolean isLoadAllFinished() {
        try {
            LogEvvitra.e("EvvitraFixAdManage " + "isLoadAllFinished" + " currentLayerIndex= " + layerIndex + "  waterfallAdSource= " + currentSource);
            // With no session yet, the run counts as finished; with a session, it is finished only
            // once layerIndex has passed 0.
            if (null != currentSource) {
                boolean isLoadAll = layerIndex > 0;
                LogEvvitra.e("EvvitraFixAdManage " + "isLoadAllFinished" + " isLoadAll=" + isLoadAll);
                return isLoadAll;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return true;
    }

    /**
     * synchronized so the load path and the countdown thread cannot both shut down and null the
     * same executor.
     */
    public final synchronized void cancelTimeoutCountDown() {
        try {
            if (null != timeoutExecutor && !timeoutExecutor.isShutdown()) {
                LogEvvitra.e("EvvitraFixAdManage " + "cancelPdTimeOutCountDown");
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public final void startTimeoutCountDown(long timeOut) {
        try {
            if (null != currentSource) {
                AdSessionManager adSessionManager = currentSource;
                // Resets the session's flag before arming, so a true left by an earlier countdown
                // does not carry over.
                adSessionManager.timeOutReached = false;
            }
            // Cancelling first keeps a single pending countdown, so restarting replaces the timer
            // rather than adding a second one.
            cancelTimeoutCountDown();
            LogEvvitra.e("EvvitraFixAdManage " + "startPdTimeOutCountDown" + "  loadTime=" + timeOut);
            timeoutExecutor = Executors.newScheduledThreadPool(1);
            // After timeOut milliseconds, onTimeoutFired runs on the executor's thread, not the
            // caller's.
            timeoutExecutor.schedule(this::onTimeoutFired, timeOut, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            // A failure while arming leaves no executor running.
            cancelTimeoutCountDown();
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * If a later layer has been reached and hasFill is false, it reports lastPrice as loaded:
     * layerIndex 1, hasFill false and lastPrice 2.5 give onAdLoaded(2.5). At layer 0, or with
     * hasFill true, it reports the timeout error.
     */
    public final void handleTimeout() {
        LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
        if (layerIndex > 0 && !hasFill) {
            AdLoadListener adListener = callback;
            if (null != adListener) {
                adListener.onAdLoaded(lastPrice);
            }
        } else {
            AdLoadListener adListener = callback;
            if (null != adListener) {
                adListener.onAdLoadFailure(new EvvitraAdError(EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode(), EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorMessage()));
            }
        }

        // Set after notifying; the countdown is then cancelled and the session marked
        // isLoadCancelled, so later load calls return early.
        timedOut = true;
        cancelTimeoutCountDown();
        AdSessionManager adSessionManager = currentSource;
        if (null != adSessionManager) {
            ((BaseAdSource) adSessionManager).isLoadCancelled = true;
        }
    }

    /**
     * Only sets the session's timeOutReached and ends the executor; it neither calls handleTimeout
     * nor notifies any listener.
     */
    private void onTimeoutFired() {
        try {
            if (null != currentSource) {
                AdSessionManager adSessionManager = currentSource;
                adSessionManager.timeOutReached = true;
            }
            cancelTimeoutCountDown();
        } catch (Throwable e) {
            cancelTimeoutCountDown();
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public final void loadBanner(final BidResultListener listener, AdLoadListener adListener) {
        try {
            callback = adListener;
            LogEvvitra.e("EvvitraFixAdManage " + "loadBanner" + " >>>>> isTimeout=  " + timedOut);
            // Once handleTimeout has run, no new layer is started.
            if (timedOut) {
                return;
            }
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                // BannerLoadCallback receives this loader, the AdLoadListener and the outer
                // listener, which links the session's result back to this waterfall.
                currentSource.loadBanner(listener, new BannerLoadCallback(WaterfallLoader.this, adListener, listener));
            }
            if (null != timeoutConfig) {
                long timeOut;
                // Layer 0 uses the pd timeout and later layers use the other timeout; after one
                // incrementLayerIndex, for example, getOtherTimeout applies.
                if (layerIndex > 0) {
                    timeOut = timeoutConfig.getOtherTimeout();
                } else {
                    timeOut = timeoutConfig.getPdTimeout();
                }
                AdSourceMarker loadController = () -> loadBanner(listener, adListener);
                // The countdown is armed even when no session was created, as long as
                // timeoutConfig exists.
                startTimeoutCountDown(timeOut);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    public final void loadFeed(final BidResultListener feedAdListener, AdLoadListener adListener) {
        try {
            callback = adListener;
            LogEvvitra.e("EvvitraFixAdManage " + "loadFeed" + " >>>>> isTimeout=  " + timedOut);
            if (timedOut) {
                return;
            }
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                // Same flow as loadBanner, with FeedLayerCallback linking feed results back.
                currentSource.loadFeed(feedAdListener, new FeedLayerCallback(WaterfallLoader.this, adListener, feedAdListener));
            }
            if (null != timeoutConfig) {
                long timeOut;
                if (layerIndex > 0) {
                    timeOut = timeoutConfig.getOtherTimeout();
                } else {
                    timeOut = timeoutConfig.getPdTimeout();
                }
                AdSourceMarker loadController = () -> loadFeed(feedAdListener, adListener);
                startTimeoutCountDown(timeOut);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    public final void loadInterstitial(final BidResultListener interstitialAdListener, AdLoadListener adListener) {
        try {
            callback = adListener;
            LogEvvitra.e("EvvitraFixAdManage " + "loadInterstitial" + " >>>>> isTimeout=  " + timedOut);
            if (timedOut) {
                return;
            }
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                // Unlike the banner and feed entries, this one arms the countdown below only when
                // a session was created.
                currentSource.loadInterstitial(interstitialAdListener, new InterstitialLayerCallback(WaterfallLoader.this, adListener, interstitialAdListener));
                if (timeoutConfig != null) {
                    long timeOut;
                    if (layerIndex > 0) {
                        timeOut = timeoutConfig.getOtherTimeout();
                    } else {
                        timeOut = timeoutConfig.getPdTimeout();
                    }
                    AdSourceMarker loadController = () -> loadInterstitial(interstitialAdListener, adListener);
                    startTimeoutCountDown(timeOut);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Neither stores adListener in callback nor checks timedOut; its layer and countdown logic
     * otherwise match loadBanner.
     */
    public final void loadNative(AdLoadListener adListener) {
        try {
            LogEvvitra.e("EvvitraFixAdManage " + "loadNative");
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                currentSource.loadNative(new NativeLayerCallback(WaterfallLoader.this, adListener));
            }
            if (null != timeoutConfig) {
                long timeOut;
                if (layerIndex > 0) {
                    timeOut = timeoutConfig.getOtherTimeout();
                } else {
                    timeOut = timeoutConfig.getPdTimeout();
                }
                AdSourceMarker loadController = () -> loadNative(adListener);
                startTimeoutCountDown(timeOut);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    public final void loadRewardVideo(AdRequestCallback callback1, AdLoadListener adListener) {
        try {
            callback = adListener;
            LogEvvitra.e("EvvitraFixAdManage " + "loadRewardVideo" + " >>>>> isTimeout=  " + timedOut);
            if (timedOut) {
                return;
            }
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                // The reward flow passes an AdRequestCallback instead of a BidResultListener to
                // both the session and LayerLoadCallback.
                currentSource.loadRewardVideo(callback1, new LayerLoadCallback(WaterfallLoader.this, adListener, callback1));
            }
            if (null != timeoutConfig) {
                LogEvvitra.e("EvvitraFixAdManage " + "loadRewardVideo" + " getPdTimeout= " + timeoutConfig.getPdTimeout() + " ,getOtherTimeout= " + timeoutConfig.getOtherTimeout());
                long timeOut;
                if (layerIndex > 0) {
                    timeOut = timeoutConfig.getOtherTimeout();
                } else {
                    timeOut = timeoutConfig.getPdTimeout();
                }
                AdSourceMarker loadController = () -> loadRewardVideo(callback1, adListener);
                startTimeoutCountDown(timeOut);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public final void loadSplash(final BidResultListener splashListener, AdLoadListener adListener) {
        try {
            callback = adListener;
            LogEvvitra.e("EvvitraFixAdManage " + "loadSplash" + " >>>>> isTimeout=  " + timedOut);
            if (timedOut) {
                return;
            }
            currentSource = getCurrentLayerSource();
            if (null != currentSource) {
                // Same flow as loadBanner, with SplashLayerCallback linking splash results back.
                currentSource.loadSplash(splashListener, new SplashLayerCallback(WaterfallLoader.this, adListener, splashListener));
            }
            if (null != timeoutConfig) {
                long timeOut;
                if (layerIndex > 0) {
                    timeOut = timeoutConfig.getOtherTimeout();
                } else {
                    timeOut = timeoutConfig.getPdTimeout();
                }
                AdSourceMarker splashLoadController = () -> loadSplash(splashListener, adListener);
                startTimeoutCountDown(timeOut);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
