/*
 * Receives one banner source's load, render, display and interaction callbacks from the adapter
 * and applies them to the fields of the AdapterInitCallback it wraps. Load success or failure
 * updates AdLoadState and the AdLoadController only while the load is neither cancelled nor timed
 * out; results arriving later are marked state 3. Display events are submitted through
 * EvvitraADEventManager and, where an outer listener exists, forwarded to it. Every non-empty
 * callback catches any Throwable and reports it to EvvitraSDkManager instead of throwing it back
 * to the adapter.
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

public final class BannerAdListener implements EvvitraBiddingListener<View> {
    /**
     * Gives access to the source state, adapter, config, controller and outer listener that the
     * init callback holds.
     */
    public final AdapterInitCallback loader;

    public BannerAdListener(AdapterInitCallback adapterInitCallback) {
        this.loader = adapterInitCallback;
    }


    @Override
    // 广告数据加载成功回调
    public void onAdLoaded(View view, double price, String vastTagContent) {
        try {
            String tag = loader.waterfall.logTag;
            // The logged price is scaled by priceRatio: ratio 0.8 and price 5.0 log 4.0, while
            // setPrice below receives the unscaled 5.0.
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdLoaded  price=" + loader.adSource.priceRatio * price + " ,issIsTimeOut()= " + loader.adSource.isTimeOut + " ,isTimeOut= " + loader.waterfall.isLoadCancelled + " ,getId= " + loader.sourceBean.getId());
            // Only a result arriving before cancel and timeout counts; otherwise it is marked
            // state 3 and the view is dropped, and the timeout case also submits a timeout
            // fill-fail.
            if (!loader.waterfall.isLoadCancelled && !loader.adSource.isTimeOut) {
                // successCount rises even when adConfig is null and the fill itself is not
                // recorded.
                ++loader.waterfall.successCount;
                if (loader.adConfig != null) {
                    tag = loader.waterfall.logTag;
                    LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdLoaded  price=" + loader.adSource.priceRatio * price);
                    // State, price and view are set before sourceFilled, so the controller sees a
                    // complete filled source when it is notified.
                    loader.adSource.state = 1;
                    loader.adSource.setPrice(price);
                    //保存广告View数据
                    loader.adSource.adView = view;
                    //广告填充成功
                    loader.waterfall.sourceFilled(loader.adSource, loader.adapter, vastTagContent);
                    //上报填充成功
                    EvvitraADEventManager.submitFillSuccess(loader.adConfig, loader.adSource.price);
                    // Runs last, after the fill-success event has been submitted with
                    // adSource.price as set just above.
                    AdLoadController.incrementHasLoadCount(loader.waterfall);
                }
            } else {
                loader.adSource.state = 3;
                if (loader.adSource.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    // 广告交互曝光成功回调
    public void onAdExposure() {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdExposure  isFinished()" + loader.waterfall.isFinished);
            // The trigger event precedes the impression event, and both are submitted even when
            // there is no outer listener.
            EvvitraADEventManager.submitTrigger(loader.adConfig);
            //submitImp 广告展示
            EvvitraADEventManager.submitImp(loader.adConfig, loader.adSource.bidPrice, loader.adSource.price);

            if (null != loader.listener) {
                loader.listener.onAdExposure();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    // 广告点击回调
    public void onAdClick() {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdClick  isFinished()" + loader.waterfall.isFinished);
            BidResultListener bidResultListener = loader.listener;
            EvvitraAdapterADConfig evvitraAdapterADConfig = loader.adConfig;
            if (null != bidResultListener) {
                // The outer click callback is gated by passesClickBackFilter on the config, while
                // the click event below is submitted whenever adConfig is non-null, whether or not
                // the filter passed.
                if (BaseAdSource.passesClickBackFilter(evvitraAdapterADConfig)) {
                    bidResultListener.onAdClick();
                }

            }

            if (null != evvitraAdapterADConfig) {
                EvvitraADEventManager.submitClick(evvitraAdapterADConfig, evvitraAdapterADConfig.getEvvitraADClickType());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    /**
     * No-op for banners: no event is submitted and no state changes.
     */
    @Override
    // 视频播放失败回调
    public void onAdPlayFailure(int code, String msg) {
    }

    @Override
    // 关闭广告回调
    public void onAdClose() {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdClose  isFinished()" + loader.waterfall.isFinished);
            //submitClose 关闭
            EvvitraADEventManager.submitClose(loader.adConfig);
            if (null != loader.listener) {
                loader.listener.onAdClose();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    // 视频开始播放回调
    public void onAdVideoStart() {
    }

    @Override
    // 视频结束回调
    public void onAdVideoComplete() {
    }

    @Override
    // 跳过广告回调
    public void onAdSkip() {
    }

    @Override
    // 渲染成功回调
    public void onAdRenderSuccess() {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdRenderSuccess  (null == view)= " + "isFinished()" + loader.waterfall.isFinished);
            // Only the render event is submitted; the outer listener is not told.
            EvvitraADEventManager.submitRenderSuccess(loader.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    // 渲染失败回调
    public void onAdRenderFailure(int code, String msg) {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + " code=" + code + " desc=" + msg + "  onAdRenderFailure  isFinished()" + loader.waterfall.isFinished);
            // Reported as an event only: the outer listener gets no callback and the source state
            // is unchanged.
            EvvitraADEventManager.submitRenderFail(loader.adConfig);

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    // 显示失败回调
    public void onAdShowFailure(int errorCode, String errorMsg) {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + " code=" + errorCode + " desc=" + errorMsg + "  onAdShowFailure isFinished()" + loader.waterfall.isFinished);
            if (null != loader.listener) {
                // The platform code and message become the sub-code and sub-message under fixed
                // code 10026 with the render-error message; platform code 3, for example, becomes
                // sub-code "3".
                loader.listener.onAdShowFailure(new EvvitraAdError(10026, EvvitraAdBaseError.AD_RENDER_ERROR.getErrorMessage(), String.valueOf(errorCode), errorMsg));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    /**
     * 加载广告失败回调
     *
     * @param code    错误码
     * @param message 错误信息
     */
    @Override
    public void onAdLoadFailure(int code, String message) {
        try {
            String tag = loader.waterfall.logTag;
            LogEvvitra.e(tag + " loadBanner plat=" + loader.adSource.getPlatformName() + "  onAdLoadFailure code=" + code + " desc=" + message + " ,issIsTimeOut()= " + loader.adSource.isTimeOut + " ,isTimeOut= " + loader.waterfall.isLoadCancelled + " ,getId= " + loader.sourceBean.getId());
            // Same branching as AdapterInitCallback.onFail, but here the platform's own code is
            // stored and submitted instead of 20019.
            if (loader.waterfall.isLoadCancelled || loader.adSource.isTimeOut) {
                loader.adSource.state = 3;
                if (loader.adSource.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }

                loader.adSource.errorCode = code;
                loader.adSource.errorMessage = message;
            } else {
                if (loader.adConfig != null) {
                    EvvitraADEventManager.submitFillFail(loader.adConfig, String.valueOf(code));
                    loader.adSource.state = 2;
                    loader.adSource.errorCode = code;
                    loader.adSource.errorMessage = message;
                    loader.waterfall.sourceFailed(loader.adSource);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
