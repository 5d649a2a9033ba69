/*
 * Forwards a button tap to its click target as a main-area button click that carries the ad's
 * type. Failures are uploaded instead of reaching the view.
 */
package cn.evvitra.ad.total.mix.base;

import android.view.View;

import cn.evvitra.ad.total.mix.base.data.event.EvvitraADClickType;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;

public final class ButtonClickListener implements View.OnClickListener {
    public final ClickTarget clickTarget;
    public final AdClickData adData;
    public ButtonClickListener(ClickTarget clickTarget, AdClickData adData) {
        this.clickTarget = clickTarget;
        this.adData = adData;
    }
    @Override
    public void onClick(View v) {
        try {
            // The target must also be an AdClickHandler; any other kind makes the cast throw, and
            // that error is uploaded like any other.
            if(clickTarget != null) {
                EvvitraADClickType clickType = new EvvitraADClickType("click",adData.getAdType(),"main","button");
                ((AdClickHandler) clickTarget).onButtonClick(clickType);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
