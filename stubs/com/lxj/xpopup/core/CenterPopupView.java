// Stand-in for XPopup's CenterPopupView (com.lxj:xpopup, not served by any registry): a popup
// whose layout (getImplLayoutId) sits centred over a dimmed screen. show() puts it over the
// activity's window and then calls onCreate(); dismiss() takes it away.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {

    public CenterPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        setClickable(true);
    }

    protected abstract int getImplLayoutId();

    /** The layout is in place; find its views here. */
    protected void onCreate() {
    }

    public CenterPopupView show() {
        if (getParent() == null && getContext() instanceof Activity) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = new LayoutParams(content.getLayoutParams() == null
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : content.getLayoutParams().width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(content, lp);
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onCreate();
        }
        return this;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
