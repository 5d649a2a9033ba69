/*
 * Converts dp to pixels and reads the screen size in pixels from the context's display metrics.
 */
package com.talririo.smartcall.utils;

import android.content.Context;

import com.talririo.smart.base.utils.DisplayUtils;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Rounding and the density used are up to DisplayUtils; this method only delegates.
        return DisplayUtils.INSTANCE.dp2px(context, dpValue);
    }

    /**
     * Width of the display in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the display in pixels, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
