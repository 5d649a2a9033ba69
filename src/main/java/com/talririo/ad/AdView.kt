package com.talririo.ad

import android.view.View

/**
 *    desc   : 一个已加载的广告，view 是放进页面的广告视图
 */
class AdView(val view: View)
