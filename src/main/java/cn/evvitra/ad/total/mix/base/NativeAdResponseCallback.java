/*
 * Handles the HTTP result of a native ad request for one NativeAdLoader. A non-null response is
 * stored on the loader, its bid is parsed with a callback tied to this handler and the response,
 * and the ad source is tagged with the response's DSP id and type. A null response or a transport
 * failure becomes a load failure on the loader's source listener, if one is set.
 */
package cn.evvitra.ad.total.mix.base;

import cn.evvitra.ad.total.mix.ad.bean.EvvitraResponseLocalBean;
import cn.evvitra.ad.total.mix.base.adapter.EvvitraNativeADSourceListener;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.network.HttpCallBack;

public final class NativeAdResponseCallback implements HttpCallBack {

    public final NativeAdLoader nativeAd;

    public NativeAdResponseCallback(NativeAdLoader nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast sits outside the try, so a payload of another type throws to the caller instead
        // of being uploaded.
        EvvitraResponseLocalBean bean = (EvvitraResponseLocalBean) data;
        try {
            if (bean != null) {
                // Stored before parsing, so the loader keeps the response even if parseBid throws.
                nativeAd.responseBean = bean;
                bean.parseBid(new BidResponseCallback(this, bean));
                nativeAd.adSource.setAdxSource(bean.getDspId(), bean.getcType());
            } else {
                EvvitraNativeADSourceListener sourceListener = nativeAd.sourceListener;
                if (sourceListener != null) {
                    EvvitraAdBaseError error = EvvitraAdBaseError.AD_RESPONSE_IS_NULL;
                    sourceListener.onAdLoadFailure(
                            error.getErrorCode(),
                            error.getErrorMessage());
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onFail(EvvitraAdBaseError evvitraAdBaseError) {
        EvvitraNativeADSourceListener sourceListener = nativeAd.sourceListener;
        // A null error is dropped, so the listener gets no failure call in that case.
        if (sourceListener != null && evvitraAdBaseError != null) {
            sourceListener.onAdLoadFailure(
                    evvitraAdBaseError.getErrorCode(),
                    evvitraAdBaseError.getErrorMessage());
        }
    }
}
