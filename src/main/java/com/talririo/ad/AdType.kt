/*
 * Ad formats keyed by the numeric type codes used in the config.
 */
package com.talririo.ad

/**
 *    desc   :广告显示的类型
 */


enum class AdType(val type: Int) {
    Banner(1),
    Splash(2),
    Interstitial(3),
    Feed(5)
}
