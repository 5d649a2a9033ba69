/*
 * Receives load, bidding, render and interaction callbacks from an adapter for one native ad
 * source. It works on the AdLoadController, AdLoadState and config held by its NativeInitCallback.
 * A successful load scales the ad's price by the state's priceRatio and stores the advert and
 * price on the state. It then adds the state to the controller's loaded list and runs
 * AdLoadController.checkLoadState. Late results are marked 3. Timely failures are marked 2 and
 * added to the fail list. Bid outcomes, renders, clicks and exposures only submit events, and
 * nothing is forwarded to an app listener. Every handler catches Throwable and reports it.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.adapter.EvvitraNativeADSourceLoadListener;
import cn.evvitra.ad.total.mix.base.adapter.EvvitraNativeAdvert;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

/**
 * 原生广告加载监听器
 */
public final class NativeAdLoadListener implements EvvitraNativeADSourceLoadListener {

    public final NativeInitCallback owner;

    public NativeAdLoadListener(NativeInitCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void notifyWinPrice() {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  notifyWinPrice ");
            // A win is reported with the state's own price, while a loss is reported with the
            // winning price the adapter passes in.
            EvvitraADEventManager.submitBidSuccess(owner.adConfig, owner.state.price, owner.state.eventExtra);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void notifyWinPriceFailure(double winPrice) {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  notifyWinPriceFailure  price=" + (owner.state.priceRatio * winPrice));
            EvvitraADEventManager.submitBidFail(owner.adConfig, winPrice, owner.state.eventExtra);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadFailure(int code, String message) {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + " code=" + code + " desc=" + message + "  onAdLoadFailure");
            //超过超时时间则回传失败
            if (owner.loader.isTimeOut || owner.state.isTimeOut) {
                // 无广告填充回传
                owner.state.loadStatus = 3;
                // On a late failure the code and message are stored, but the state is not added to
                // the fail list.
                if (owner.state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(owner.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                owner.state.errorCode = code;
                owner.state.errorDesc = message;
                return;
            }
            if (owner.adConfig != null) {
                // 上报广告填充失败
                EvvitraADEventManager.submitFillFail(owner.adConfig, String.valueOf(code));
                // 设置成服务降级②，并传给服务降级列表
                owner.state.loadStatus = 2;
                owner.state.errorCode = code;
                owner.state.errorDesc = message;
                owner.loader.addFailSource(owner.state);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdLoadSuccess(EvvitraNativeAdvert evvitraNativeAdvert) {
        try {
            // The price stays -1.00 and auctionType stays null when the advert or its ad data is
            // null.
            double price = -1.00;
            String auctionType = null;
            if (evvitraNativeAdvert != null && evvitraNativeAdvert.getEvvitraNativeAdData() != null) {
                price = evvitraNativeAdvert.getEvvitraNativeAdData().getPrice();
                // 按比例换算后的价格写回广告数据
                evvitraNativeAdvert.getEvvitraNativeAdData().setPrice(owner.state.priceRatio * price);
                auctionType = evvitraNativeAdvert.getAuctionType();
            }
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  onAdLoaded  price=" + (owner.state.priceRatio * price)
                    + " ,issIsTimeOut()= " + owner.state.isTimeOut + " ,isTimeOut= " + owner.loader.isTimeOut + " ,getId= " + owner.sourcesBean.getId());
            //超过超时时间则回传失败
            if (owner.loader.isTimeOut || owner.state.isTimeOut) {
                // 无广告填充回传
                owner.state.loadStatus = 3;
                // Only a per-source timeout submits the timed-out fill failure, and a late advert
                // is never stored on the state.
                if (owner.state.isTimeOut) {
                    EvvitraADEventManager.submitFillFail(owner.adConfig, "" + EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode());
                }
                return;
            }

            //成功个数加1
            owner.loader.loadedCount++;

            // A success without a config still raises loadedCount but is neither stored on the
            // state nor added to the loaded list.
            if (owner.adConfig == null) {
                return;
            }

            owner.state.loadStatus = 1;
            // The advert is stored on the state before addLoadSource, so the loaded entry already
            // carries it when checkLoadState runs.
            owner.state.nativeAdvert = evvitraNativeAdvert;
            // 保存广告价格
            owner.state.updatePrice(price);
            // 添加成功广告到上下文列表
            owner.loader.addLoadSource(owner.state, owner.adapter, auctionType);
            // 广告填充成功事件
            EvvitraADEventManager.submitFillSuccess(owner.adConfig, owner.state.eventExtra);
            // 加载状态更新
            AdLoadController.checkLoadState(owner.loader);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderFailure(int code, String message) {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  onAdRenderFailure  isFinished()" + owner.loader.isFinished);
            // Render outcomes only submit events and leave the load state as it is.
            EvvitraADEventManager.submitRenderFail(owner.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onAdRenderSuccess() {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  onAdRenderSuccess  isFinished()" + owner.loader.isFinished);
            EvvitraADEventManager.submitRenderSuccess(owner.adConfig);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onClick() {
        try {
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  onClick  isLoadAdCallback=" + owner.loader.isFinished);
            EvvitraADEventManager.submitClick(owner.adConfig, owner.adConfig.getEvvitraADClickType());
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void onExposure() {
        try {
            // The trigger event is submitted first, then an impression carrying the state's
            // current price.
            LogEvvitra.e(owner.loader.logTag + " loadNative plat=" + owner.state.getPlatName() + "  onExposure  isLoadAdCallback=" + owner.loader.isFinished);
            // 上报触发事件
            EvvitraADEventManager.submitTrigger(owner.adConfig);
            // 上报曝光事件
            EvvitraADEventManager.submitImp(owner.adConfig, owner.state.price, owner.state.eventExtra);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
