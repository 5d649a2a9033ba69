/*
 * Turns one ad source's splash callbacks into state held on the shared host. Load results update
 * host.fillResult and the load manager, while display events (exposure, click, close, show
 * failure) are submitted as events and passed to host.resultListener. The load callbacks first
 * check whether the manager's load was cancelled or this source timed out, and if so they mark the
 * result state 3 and stop. A success registers the source with the manager and asks
 * SplashLoadController whether loading can finish; a failure hands control to
 * manager.onSourceFailed. Each callback catches Throwable and reports it through
 * EvvitraSDkManager, so no exception reaches the caller.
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
 * 开屏回调接口
 */

public final class SplashAdListener implements EvvitraBiddingListener {

    /**
     * Shared per-source context that every callback reads: manager, fillResult, adConfig, adapter,
     * sourceBean and resultListener.
     */
    public final SplashAdHost host;
    public SplashAdListener(SplashAdHost host) { this.host = host; }

    @Override
    public void onAdLoaded(View view, double price, String extraInfo) {
        try {
            // The logged price is price times fillResult.price (2.0 and 0.5 log 1.0), but
            // setBidPrice below receives the raw price.
            LogEvvitra.e(host.manager.logTag + " loadSplash plat=" + host.fillResult.getPlatform() + "  onAdLoaded  price=" + (price * host.fillResult.price)+" ,issIsTimeOut()= " + host.fillResult.isTimeOut + " ,isTimeOut= " + host.manager.isLoadCancelled + " ,getId= " + host.sourceBean.getId());
            // A result that arrives after cancellation or timeout is kept as state 3 and never
            // counted. Only the timeout case submits a fill-fail event; a plain cancellation
            // submits nothing.
            if (host.manager.isLoadCancelled || host.fillResult.isTimeOut) {
                host.fillResult.state = 3;
                if (host.fillResult.isTimeOut) EvvitraADEventManager.submitFillFail(host.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                return;
            }
            // The count rises before the adConfig check, so a load with null adConfig is counted
            // but not recorded.
            host.manager.loadedCount++;
            if (null != host.adConfig) {
                // State 1 marks this source as filled, and the view is stored so it can be shown
                // later.
                host.fillResult.state = 1;
                host.fillResult.setBidPrice(price);
                host.fillResult.view = view;
                //记录信息
                host.manager.addLoadSource(host.fillResult, host.adapter, extraInfo);
                EvvitraADEventManager.submitFillSuccess(host.adConfig, host.fillResult.requestId);
                // Runs after addLoadSource so the controller's finish check already includes this
                // source.
                SplashLoadController.tryFinishLoad(host.manager);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public void onAdLoadFailure(int errorCode, String errorMessage) {
        try{
            LogEvvitra.e(host.manager.logTag + " loadSplash plat=" + host.fillResult.getPlatform() + "  onAdLoadFailure code=" + errorCode + " desc=" + errorMessage + " ,issIsTimeOut()= " + host.fillResult.isTimeOut + " ,isTimeOut= " + host.manager.isLoadCancelled + " ,getId= " + host.sourceBean.getId());
            // Unlike a late success, a late failure still stores its error code and message on the
            // result.
            if (host.manager.isLoadCancelled || host.fillResult.isTimeOut) {
                host.fillResult.state = 3;
                if (host.fillResult.isTimeOut) EvvitraADEventManager.submitFillFail(host.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                host.fillResult.errorCode = errorCode;
                host.fillResult.errorMsg =  errorMessage;
                return;
            }
            // State and error are set before onSourceFailed so the manager sees this source as
            // failed (state 2) when it moves to the next source.
            if (null != host.adConfig) {
                EvvitraADEventManager.submitFillFail(host.adConfig, String.valueOf(errorCode));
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

    /**
     * Play failures, video start and video complete are not used for splash, so these overrides do
     * nothing.
     */
    @Override
    public void onAdPlayFailure(int errorCode, String errorMessage) {
    }

    @Override
    public void onAdShowFailure(int errorCode, String errorMessage) {
        // SDK 层面渲染失败。
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash code=" + errorCode + " desc=" + errorMessage + "   onAdShowFailure   isFinished()" + host.manager.isLoadAllFinished);
            if (null != host.resultListener) {
                // Platform render failures are wrapped as error 10026 with the SDK's render-error
                // message, keeping the platform code (as a string) and message alongside.
                EvvitraAdError error = new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(errorCode), errorMessage);
                host.resultListener.handleShowFailure(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdExposure() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash   onAdExposure   isFinished()" + host.manager.isLoadAllFinished);
            EvvitraADEventManager.submitImp(host.adConfig, host.fillResult.adType, host.fillResult.requestId);
            if (null != host.resultListener) host.resultListener.handleExposure();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdClose() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash   onAdClose   isFinished()" + host.manager.isLoadAllFinished);
            EvvitraADEventManager.submitClose(host.adConfig);
            if (null != host.resultListener) host.resultListener.handleClose();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    @Override
    public void onAdVideoStart() {
    }

    @Override
    public void onAdVideoComplete() {
    }

    @Override
    public void onAdClick() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash   onAdClick   isFinished()" + host.manager.isLoadAllFinished);
            // The listener gets the click only when passesClickBackFilter allows it. The click
            // event below is submitted whatever the filter decides.
            if (null != host.resultListener && BaseLoadController.passesClickBackFilter(host.adConfig)) {
                host.resultListener.handleClick();
            }
            if (null != host.adConfig) {
                // Only the click event is guarded against null adConfig. The exposure and close
                // events pass adConfig unchecked.
                EvvitraADEventManager.submitClick(host.adConfig, host.adConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdSkip() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash   onAdSkip   isFinished()" + host.manager.isLoadAllFinished);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdRenderFailure(int errorCode, String errorMessage) {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash plat=" + host.fillResult.getPlatform() + " code=" + errorCode + " desc=" + errorMessage + "  onAdRenderFailure   isFinished()" + host.manager.isLoadAllFinished);
            // A render failure is only submitted as an event. It changes no result state and does
            // not reach resultListener.
            EvvitraADEventManager.submitRenderFail(host.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdRenderSuccess() {
        try {
            LogEvvitra.e(host.manager.logTag + " loadSplash plat=" + host.fillResult.getPlatform() + "  onAdRenderSuccess  (null == view)= isFinished()" + host.manager.isLoadAllFinished);
            EvvitraADEventManager.submitRenderSuccess(host.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
