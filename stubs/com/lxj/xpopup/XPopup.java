// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Entry point: new XPopup.Builder(context).asCustom(popup).show().
 */
public class XPopup {

    public static class Builder {
        public Builder(Context context) {
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
