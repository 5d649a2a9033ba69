/*
 * Converts between dp and pixels.
 */
package com.talririo.smart.base.utils

import android.content.Context

/**
 * dp/px conversion with the display density, rounded to the nearest pixel or dp.
 */
object DisplayUtils {

    fun dp2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.625 gives 26.25 + 0.5,
        // so 26.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun px2dp(context: Context, px: Int): Int {
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
