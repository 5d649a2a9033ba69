// Stand-in for XPopup's CenterPopupView (com.lxj:xpopup, not served by any registry): a popup
// whose layout (getImplLayoutId) sits centred over a dimmed screen; onCreate() is called once its
// layout is in place, dismiss() takes it away. Nothing in the app shows one yet.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {

    public CenterPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        setClickable(true);
    }

    /**
     * Nothing in this stub inflates this layout or calls onCreate, unlike XPopup, whose
     * CenterPopupView does both when it is shown.
     */
    protected abstract int getImplLayoutId();

    /** The layout is in place; find its views here. */
    protected void onCreate() {
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
