// Stand-in for TopOn's native ad container (com.anythink.nativead.api.ATNativeView, TopOn SDK AAR from the vendor's own repository), which no registry here serves.
package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a TopOn native ad is rendered into: a plain frame that holds the ad's views.
 */
public class ATNativeView extends FrameLayout {

    public ATNativeView(Context context) {
        super(context);
    }

    public ATNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
