/*
 * Receives one splash source's bidding callbacks and applies them to the SplashSourceLoader that
 * created it, reading the controller, state, config, adapter and forwarding listener from the
 * loader's public fields. Load results count only while neither the controller's isTimeOut nor the
 * state's timedOut flag is set. A fill records status 1, the price and the view, and registers the
 * source with the controller; a failure records status 2 and reports it. Late results get status 3
 * instead. Display callbacks submit tracking events and forward to the loader's listener, and
 * every callback reports throwables to the SDK manager.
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
 * 开屏广告单个广告源的竞价回调监听器
 */
public final class SplashBidListener implements EvvitraBiddingListener {

    /**
     * The only source of shared state; this listener keeps no state of its own.
     */
    public final SplashSourceLoader loader;

    public SplashBidListener(SplashSourceLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(View view, double price, String tresult) {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdLoaded  price=" + loader.adState.price * price + " ,issIsTimeOut()= " + loader.adState.timedOut + " ,isTimeOut= " + loader.loadManager.isTimeOut + " ,getId= " + loader.sourceBean.getId());
            // The controller-wide flag and this source's own flag are checked separately; if
            // either is set, the fill is kept out of the bidding.
            if (!loader.loadManager.isTimeOut && !loader.adState.timedOut) {
                // Incremented before the adConfig null check, so a fill with no config still
                // raises loadedCount but registers nothing.
                loader.loadManager.loadedCount++;
                if (loader.adConfig != null) {
                    loader.adState.status = 1;
                    loader.adState.setPrice(price);
                    loader.adState.view = view;
                    // Registers the filled state, its adapter and the tresult string before
                    // onFillSuccess is called, so the candidate is already on the controller when
                    // that step runs.
                    loader.loadManager.addSource(loader.adState, loader.adapter, tresult);
                    EvvitraADEventManager.submitFillSuccess(loader.adConfig, loader.adState.sourceId);
                    AdLoadController.onFillSuccess(loader.loadManager);
                }
            } else {
                // Status 3 marks a result that arrived after a timeout; the timeout fill-fail
                // event is submitted only when this source's own timedOut flag is set, not when
                // only the controller's flag is.
                loader.adState.status = 3;
                if (loader.adState.timedOut) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdRenderSuccess() {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdRenderSuccess  (null == view)= isFinished()" + loader.loadManager.isFinished);

            // Render success only submits a tracking event; nothing is forwarded to the listener.
            EvvitraADEventManager.submitRenderSuccess(loader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdRenderFailure(int code, String msg) {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + " code=" + code + " desc=" + msg + "  onAdRenderFailure  isFinished()" + loader.loadManager.isFinished);
            EvvitraADEventManager.submitRenderFail(loader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdExposure() {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdExposure   isFinished()" + loader.loadManager.isFinished);
            EvvitraADEventManager.submitImp(loader.adConfig, loader.adState.sourceType, loader.adState.sourceId);
            if (loader.splashListener != null) {
                loader.splashListener.onExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdClick() {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdClick   isFinished()" + loader.loadManager.isFinished);
            // 仅在配置允许时回调点击
            if (loader.splashListener != null && AdClickChecker.isClickCallbackEnabled(loader.adConfig)) {
                loader.splashListener.onClick();
            }
            // The click event is submitted whenever a config exists, whatever the callback check
            // above decided, and the click type is taken from the config.
            if (loader.adConfig != null) {
                EvvitraADEventManager.submitClick(loader.adConfig, loader.adConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdClose() {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdClose   isFinished()" + loader.loadManager.isFinished);
            EvvitraADEventManager.submitClose(loader.adConfig);
            if (loader.splashListener != null) {
                loader.splashListener.onClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdLoadFailure(int code, String msg) {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdLoadFailure code=" + code + " desc=" + msg + " ,issIsTimeOut()= " + loader.adState.timedOut + " ,isTimeOut= " + loader.loadManager.isTimeOut + " ,getId= " + loader.sourceBean.getId());
            // Uses the same timeout gate as onAdLoaded: an in-time failure is recorded and handed
            // to reportResult, while a late one only stores the code and message with status 3.
            if (!loader.loadManager.isTimeOut && !loader.adState.timedOut) {
                if (loader.adConfig != null) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, String.valueOf(code));
                    loader.adState.status = 2;
                    loader.adState.errorCode = code;
                    loader.adState.errorMessage = msg;
                    loader.loadManager.reportResult(loader.adState);
                }
            } else {
                loader.adState.status = 3;
                if (loader.adState.timedOut) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode() + "");
                }
                loader.adState.errorCode = code;
                loader.adState.errorMessage = msg;

            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdSkip() {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + "  onAdSkip   isFinished()" + loader.loadManager.isFinished);
            // A skip is forwarded as onClose, so the listener cannot tell a skip from a normal
            // close.
            if (loader.splashListener != null) {
                loader.splashListener.onClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onAdShowFailure(int code, String msg) {
        try {
            LogEvvitra.e(loader.loadManager.tag + " loadSplash plat=" + loader.adState.getPlatformName() + " code=" + code + " desc=" + msg + "  onAdShowFailure isFinished()" + loader.loadManager.isFinished);
            if (loader.splashListener != null) {
                // Wraps the platform's code and message into an EvvitraAdError with the fixed code
                // 10026 and the render-error message, keeping the original code as text. For
                // example, code 5 with msg "x" gives the details "5" and "x".
                loader.splashListener.onShowFailure(new EvvitraAdError(
                        10026,
                        EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(),
                        String.valueOf(code),
                        msg));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Video start, video completion and play failure are ignored for splash.
     */
    @Override
    public void onAdVideoStart() {
    }

    @Override
    public void onAdVideoComplete() {
    }

    @Override
    public void onAdPlayFailure(int code, String msg) {
    }
}
