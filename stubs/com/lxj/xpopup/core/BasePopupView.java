// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup laid over the whole activity window on a dimmed background. Its content is built on the
 * first show(), after which onCreate() runs once. A tap on the background or the back key
 * dismisses it.
 */
public abstract class BasePopupView extends FrameLayout {

    private boolean created = false;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x7F, 0, 0, 0));
        setFocusableInTouchMode(true);
    }

    /** Builds the popup's content views into this view. */
    protected abstract void initPopupContent();

    /** Called once, after the content is built. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) return this;
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        return this;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no content view took are outside the popup.
        if (event.getAction() == MotionEvent.ACTION_UP) dismiss();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
