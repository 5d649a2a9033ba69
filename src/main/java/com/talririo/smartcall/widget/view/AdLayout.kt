/*
 * Extends the AnyThink native-ad view so that every constructor runs the same setup: a transparent
 * background, plus frame layout params that fill the parent's width, wrap the height and center
 * the view. A click listener for closing can be stored through setOnCloseListener.
 */
package com.talririo.smartcall.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.anythink.nativead.api.ATNativeView
import com.talririo.jiafeigou.R

class AdLayout : ATNativeView {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(ctx: Context) {
        setBackgroundColor(context.getColor(R.color.transparent))
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        layoutParams = lp
    }

    /**
     * Null until setOnCloseListener assigns it.
     */
    private var closeListener: View.OnClickListener?=null

    fun setOnCloseListener(listener: View.OnClickListener) {
        closeListener = listener
    }
}
