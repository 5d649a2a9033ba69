/*
 * Turns a tap on a banner's button into a click on that banner's controller. The click is tagged
 * as a main-area admain click with the ad's type, and it passes the loaded response's deeplink and
 * landing page.
 */
package cn.evvitra.ad.total.mix.base;

import android.view.View;

import cn.evvitra.ad.total.mix.ad.bean.EvvitraResponseLocalBean;
import cn.evvitra.ad.total.mix.base.data.event.EvvitraADClickType;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

public final class BannerButtonClickListener implements View.OnClickListener {
    public final BannerAdManager adManager;
    public final AdClickData adData;
    public BannerButtonClickListener(BannerAdManager adManager, AdClickData adData) {
        this.adManager = adManager;
        this.adData = adData;
    }
    @Override
    public void onClick(View v) {
        try {
            // A null manager or null click data makes the tap a no-op.
            if(adManager!=null&&adData!=null){
                EvvitraADClickType clickType = new EvvitraADClickType(
                        "click",
                        adData.getAdType(),
                        "main",
                        "admain");
                try {
                    LogEvvitra.e("EvvitraCustomBannerAdManager onAdButtonClick");
                    BannerAdController controller = adManager.controller;
                    EvvitraResponseLocalBean responseBean = controller.responseBean;
                    // Without a loaded response there is nothing to open, so the tap is ignored.
                    if (responseBean != null) {
                        controller.onAdClick(clickType, responseBean.getDeeplink(), adManager.controller.responseBean.getLdp());
                    }
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
