/*
 * Contract for one ad channel: set up its SDK, show privacy terms, load ads into a container, and
 * release loaded views.
 */
package com.talririo.ad

import android.view.ViewGroup
import androidx.core.util.Consumer

/**
 *    desc   :广告的不同渠道
 */

interface ADSource {

    //请填写所使用的 adId
    fun  loadAd(type:AdType,adId:String,group: ViewGroup?,callback:((state: ADState, ad: AdView?) -> Unit)?)

    fun  showPrivacy();

    fun initSDK(state:Consumer<InitState>):Boolean

    fun destroy(list: List<AdView>)


}
