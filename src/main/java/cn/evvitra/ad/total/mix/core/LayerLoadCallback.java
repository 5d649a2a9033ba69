/*
 * Per-layer callback for WaterfallLoader. Each success or failure advances the owner's layer
 * index. The outer listener hears the result only when layerIndex equals layerCount, the current
 * source is not loading, and no timeout has occurred; hasFill is then set. While layerIndex is
 * below layerCount, the next layer starts through loadRewardVideo with the same bean and listener.
 * A success also records lastPrice and may replace the owner's timeoutCallback with the current
 * source's max cache data.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

public final class LayerLoadCallback implements AdLoadListener {
    public final AdLoadListener listener;
    public final AdRequestCallback bean;
    public final WaterfallLoader owner;

    public LayerLoadCallback(WaterfallLoader owner, AdLoadListener listener, AdRequestCallback bean) {
        this.owner = owner;
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public final void onAdLoadAllSuccess(double maxBaseAdSourceFinal) {
        WaterfallLoader.incrementLayerIndex(owner);
        WaterfallLoader self = owner;
        self.lastPrice = maxBaseAdSourceFinal;
        // 记录出价更高的缓存数据
        if (self.timeoutCallback == null || maxBaseAdSourceFinal > self.timeoutCallback.price) {
            self.timeoutCallback = self.currentSource.maxCacheData;
        }
        if (self.timeoutCallback != null) {
            LogEvvitra.e("EvvitraFixAdManage loadRewardVideo onAdLoadAllSuccess currentLayerIndex= " + self.layerIndex + " ,bidPrice= " + maxBaseAdSourceFinal + " ,maxPrice= " + self.timeoutCallback.price);
        }
        // 最后一层加载完成时回调结果
        if (self.layerIndex == self.layerCount && !self.currentSource.isLoading && !self.timedOut) {
            self.hasFill = true;
            if (listener != null) {
                listener.onAdLoadAllSuccess(maxBaseAdSourceFinal);
            }
        }
        // After the layer index is advanced, the next layer starts while the index is still below
        // the count.
        if (self.layerIndex < self.layerCount) {
            self.loadRewardVideo(bean, listener);
        }
    }

    @Override
    public final void onAdLoadFailure(EvvitraAdError error) {
        WaterfallLoader.incrementLayerIndex(owner);
        WaterfallLoader self = owner;
        // A failure advances the layer the same way, so a later layer can still fill even though
        // this one failed.
        if (self.layerIndex == self.layerCount && !self.currentSource.isLoading && !self.timedOut) {
            self.hasFill = true;
            if (listener != null) {
                listener.onAdLoadFailure(error);
            }
        }
        LogEvvitra.e("EvvitraFixAdManage loadInterstitial onAdLoadFailure currentLayerIndex= " + self.layerIndex);
        if (self.layerIndex < self.layerCount) {
            self.loadRewardVideo(bean, listener);
        }
    }
}
