/*
 * Public entry for one splash placement. It builds the adapter config from the slot config, and
 * once initConfig supplies placement data it creates a BaseLoadAdSource and starts the splash load
 * with a SplashManagerListener bound to this loader. Results reach the developer through the
 * listener field. destroy tears down the load source and then clears that field.
 */
package cn.evvitra.ad.total.mix.core;

import android.content.Context;

import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.total.mix.core.splash.EvvitraSplashListener;

/**
 * 开屏广告管理类
 */
public final class SplashLoader extends BaseAdManager {
    public EvvitraSplashListener listener;

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param slotConfig 广告位配置
     */
    public SplashLoader(final Context context, final EvvitraSlotConfig slotConfig) {
        super(context);
        adConfig = AdSourceFactory.createConfig(slotConfig, 5);
    }

    /**
     * 创建广告源并加载开屏广告
     */
    @Override
    public void initConfig(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean) {
        try {
            loadSource = new BaseLoadAdSource(
                    context,
                    adConfig,
                    placementBean);
            // The forwarding listener reads this loader's listener field when each callback
            // arrives, so a listener assigned after loading starts is still used.
            loadSource.loadSplash(new SplashManagerListener(this));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onLoadFailure(EvvitraAdError error) {
        if (listener != null) {
            listener.onSplashAdFailedToLoad(error);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            if (loadSource != null) {
                try {
                    loadSource.destroy();
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
            }
            if (listener != null) {
                // Cleared after the source is destroyed, so callbacks that still arrive find no
                // developer listener and are dropped.
                listener = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

}
