/*
 * Finds where to place a popup next to an anchor view from screen coordinates and display metrics.
 */
package com.talririo.smart.base.utils

import android.content.Context
import android.view.View

object ScreenUtils {

    /**
     * Screen position [x, y] for a popup that holds [contentView] at [anchorView]: just below the
     * anchor, or just above it when the room below is smaller than the content. x is the anchor's
     * left edge, moved left when the content would run off the screen.
     */
    fun calculatePopWindowPos(anchorView: View, contentView: View): IntArray {
        val anchorLoc = IntArray(2)
        anchorView.getLocationOnScreen(anchorLoc)
        // UNSPECIFIED lets the content report its natural size before it is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val contentWidth = contentView.measuredWidth
        val contentHeight = contentView.measuredHeight
        val screenWidth = anchorView.context.resources.displayMetrics.widthPixels
        val below = anchorLoc[1] + anchorView.height
        // For example, with screen height 2000, anchor bottom at 1800 and content 300 tall, the
        // 200 left below is under 300, so y is the anchor top minus 300.
        val y = if (getScreenHeight(anchorView.context) - below < contentHeight) {
            anchorLoc[1] - contentHeight
        } else {
            below
        }
        // Clamped to the range 0 to screenWidth minus contentWidth; content wider than the screen
        // gets x = 0.
        val x = Math.max(0, Math.min(anchorLoc[0], screenWidth - contentWidth))
        return intArrayOf(x, y)
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
