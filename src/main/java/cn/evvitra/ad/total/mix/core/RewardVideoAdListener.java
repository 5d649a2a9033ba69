/*
 * Turns the reward-video callbacks from one ad-network adapter into load bookkeeping on the shared
 * AdLoadController and into events for the app's EvvitraRewardVideoListener. All state lives in
 * the RewardVideoLoadCallback host, which also owns the fillResult entry this source fills in.
 * Load callbacks first decide whether the result still counts. Once the manager has cancelled the
 * load or this source has timed out, a result is only stamped with state 3 and dropped. Otherwise
 * a success records the source and asks AdLoadController whether loading can finish, and a failure
 * hands over to the next source. Display callbacks send tracking events and forward to the
 * listener reached through host.rewardController.videoManager, skipping that step when the
 * controller or listener is null. Every callback catches Throwable and uploads it, so nothing
 * thrown here reaches the adapter.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bid.EvvitraBiddingRewardVideoListener;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.reward.EvvitraRewardVideoListener;

/**
 * 激励视频回调接口
 */

public final class RewardVideoAdListener implements EvvitraBiddingRewardVideoListener {

    /**
     * Shared with the RewardVideoLoadCallback that created this listener; every callback reads or
     * writes its manager, fillResult and adConfig.
     */
    public final RewardVideoLoadCallback host;
    public RewardVideoAdListener(RewardVideoLoadCallback host) { this.host = host; }

    @Override
    public void onAdLoaded(double price, String extraInfo) {
        try {
            // The logged price is the reported price scaled by fillResult.price, e.g. 2.0 times
            // 0.5 logs 1.0; only the raw price is stored below.
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdLoaded  price=" + (price * host.fillResult.price)+" ,issIsTimeOut()= " + host.fillResult.isTimeOut + " ,isTimeOut= " + host.manager.isLoadCancelled + " ,getId= " + host.sourceBean.getId());
            // A late result must not count. State 3 marks it as arriving after cancellation or
            // timeout, and only a timeout also reports a fill failure with the timeout error code.
            if (host.manager.isLoadCancelled || host.fillResult.isTimeOut) {
                host.fillResult.state = 3;
                if (host.fillResult.isTimeOut) EvvitraADEventManager.submitFillFail(host.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                return;
            }
            // Counted before the adConfig check, so a load with a null adConfig still raises
            // loadedCount but is not recorded.
            host.manager.loadedCount++;
            if (null != host.adConfig) {
                host.fillResult.state = 1;
                // Stores the price as reported, without the fillResult.price factor shown in the
                // log.
                host.fillResult.setBidPrice(price);
                //记录信息
                host.manager.addLoadSource(host.fillResult, host.adapter, extraInfo);
                // The same requestId is later passed to submitImp in onAdImpression.
                EvvitraADEventManager.submitFillSuccess(host.adConfig, host.fillResult.requestId);
                // Called last, after the source is recorded and reported, so the controller sees
                // this fill when it checks whether loading can finish.
                AdLoadController.tryFinishLoad(host.manager);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdLoadFailure(int errorCode, String errorMessage) {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdLoadFailure code=" + errorCode + " desc=" + errorMessage + " ,issIsTimeOut()= " + host.fillResult.isTimeOut + " ,isTimeOut= " + host.manager.isLoadCancelled + " ,getId= " + host.sourceBean.getId());
            // Same late-result rule as onAdLoaded, but the error code and message are still kept
            // on fillResult. onSourceFailed is never called here, so a late failure does not move
            // loading on to the next source.
            if (host.manager.isLoadCancelled || host.fillResult.isTimeOut) {
                host.fillResult.state = 3;
                if (host.fillResult.isTimeOut) EvvitraADEventManager.submitFillFail(host.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                host.fillResult.errorCode = errorCode;
                host.fillResult.errorMsg =  errorMessage;
                return;
            }
            if (null != host.adConfig) {
                // Reported with the adapter's own error code as a string, e.g. code 3 becomes "3".
                EvvitraADEventManager.submitFillFail(host.adConfig, String.valueOf(errorCode));
                // State 2 marks a failure that arrived in time. It is set before onSourceFailed so
                // the manager sees the final state and error when it picks the next source.
                host.fillResult.state = 2;
                host.fillResult.errorCode = errorCode;
                host.fillResult.errorMsg =  errorMessage;
                //去加载下一个广告源
                host.manager.onSourceFailed(host.fillResult);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdPlayError(int errorCode, String errorMessage) {
        try{
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() +" code=" + errorCode + " desc=" + errorMessage + "  onAdPlayFailure isFinished()" + host.manager.isLoadAllFinished);
            // Play errors only reach the app when this load went through a reward controller. The
            // adapter's code and message are kept inside the wrapped error next to the SDK's
            // play-error code.
            if (null != host.rewardController) {
                EvvitraAdError error = new EvvitraAdError(EvvitraAdBaseError.AD_REWARD_VIDEO_PLAY_ERROR.getErrorCode(), EvvitraAdBaseError.AD_REWARD_VIDEO_PLAY_ERROR.getErrorMessage(), String.valueOf(errorCode), errorMessage);
                LogEvvitra.e("EvvitraRewardedVideoManager onAdShowFailure ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdError(error);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdShowFailure(int errorCode, String errorMessage) {
        // SDK 层面渲染失败。
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + " code=" + errorCode + " desc=" + errorMessage + "  onAdShowFailure isFinished()" + host.manager.isLoadAllFinished);
            if (null != host.rewardController) {
                // Show failures use the fixed code 10026 with the render-error message and wrap
                // the adapter's code and message. They are delivered through the same
                // onRewardedVideoAdError callback as play errors.
                EvvitraAdError error = new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(errorCode), errorMessage);
                LogEvvitra.e("EvvitraRewardedVideoManager onAdShowFailure ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdError(error);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdImpression() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdExposure    isFinished()" + host.manager.isLoadAllFinished);
            // The impression is tracked before the controller check and regardless of it, tied to
            // the fill's ad type and requestId.
            EvvitraADEventManager.submitImp(host.adConfig, host.fillResult.adType, host.fillResult.requestId);
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdExposure ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdImpression();
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onAdClose() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdClose    isFinished()" + host.manager.isLoadAllFinished);
            // Close is tracked even when no controller is attached.
            EvvitraADEventManager.submitClose(host.adConfig);
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdClose ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdClose();
                }
                // Runs after the listener has been told of the close, and also when no listener is
                // set, so the video manager is released on every close that has a controller.
                host.rewardController.videoManager.destroy();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onAdClick() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdClick    isFinished()" + host.manager.isLoadAllFinished);
            // The app's click callback is gated by passesClickBackFilter on adConfig. The tracking
            // click below is submitted whenever adConfig is present, whether or not the filter
            // passes.
            if (null != host.rewardController && BaseLoadController.passesClickBackFilter(host.adConfig)) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdClick ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdClick();
                }
            }
            if (null != host.adConfig) {
                EvvitraADEventManager.submitClick(host.adConfig, host.adConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdVideoStart() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdVideoStart    isFinished()" + host.manager.isLoadAllFinished);
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdVideoStart ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdPlayStart();
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdVideoSkip() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdVideoSkip    isFinished()" + host.manager.isLoadAllFinished);
            // Skip is only logged; the app's listener receives no skip callback.
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdVideoSkip ");
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdReward() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdReward    isFinished()" + host.manager.isLoadAllFinished);
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdReward ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    listener.onRewardedVideoAdReward();
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdVideoPlayComplete() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdVideoPlayComplete    isFinished()" + host.manager.isLoadAllFinished);
            if (null != host.rewardController) {
                LogEvvitra.e("EvvitraRewardedVideoManager onAdVideoPlayComplete ");
                EvvitraRewardVideoListener listener = host.rewardController.videoManager.rewardVideoListener;
                if (null != listener) {
                    // Completion is forwarded only as onRewardedVideoAdEnd. It does not trigger
                    // the reward callback, which comes separately through onAdReward.
                    listener.onRewardedVideoAdEnd();
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdVideoPlaying(int currentTime, int totalTime) {
        try{
            // Progress ticks are only logged and never forwarded.
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdVideoPlaying  current=" + currentTime + " total=" + totalTime);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onAdRenderSuccess() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + "  onAdRenderSuccess  (null == view)= isFinished()" + host.manager.isLoadAllFinished);
            // Render outcomes only produce tracking events; neither render callback notifies the
            // app's listener.
            EvvitraADEventManager.submitRenderSuccess(host.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdRenderFailure(int errorCode, String errorMessage) {
        try {
            LogEvvitra.e(host.manager.logTag + " loadRewardVideo plat=" + host.fillResult.getPlatform() + " code=" + errorCode + " desc=" + errorMessage + "  onAdRenderFailure   isFinished()" + host.manager.isLoadAllFinished);
            EvvitraADEventManager.submitRenderFail(host.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
