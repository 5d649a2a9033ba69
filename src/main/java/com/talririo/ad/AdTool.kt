/*
 * Sends ad requests through one lazily created singleton to a single channel, which is a GPAds
 * created on the first initSDK call. The page config is fetched from the server, kept in MyApp.ads
 * and saved as JSON. loadPageAd looks up a page there, maps its numeric type to an AdType and
 * passes it to loadAd. loadAd, showPrivacy and destroy do nothing until initSDK has set the
 * channel.
 */
package com.talririo.ad

import android.view.ViewGroup
import androidx.core.util.Consumer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.talririo.smart.base.getRequestBodyByPair
import com.talririo.smartcall.base.MyApp
import com.talririo.smartcall.utils.ContextUtils
import com.talririo.smartcall.utils.DownloadUtils
import com.talririo.smartcall.utils.PreferenceUtil
import com.google.android.ump.FormError
import com.lordario.SLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class AdTool private constructor() : ADSource {

    companion object {
        val get: AdTool by lazy { AdTool() }
    }


    /**
     * Null until initSDK runs, and every delegating call is a no-op while it stays null.
     */
    private var adSource: ADSource? = null

    //下载广告配置列表
    fun downloadADConfig() {
        val requestBody = getRequestBodyByPair(kotlin.Pair("package_type", 4), kotlin.Pair("platform", 1))
        DownloadUtils.post(
            "https://ads-config.example:1443/api/web/v1/no/app/advertisement/vendor/list",
            requestBody,
            object : Callback {
                // Failures are only logged, and MyApp.ads keeps its current entries.
                override fun onFailure(call: Call, e: IOException) {
                    SLog.e("广告列表请求失败: ${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        try {
                            val string = response.body!!.string()
                            val adList = GsonUtils.fromJson(string, AdList::class.java)
                            SLog.i("广告列表请求结果: $string")
                            // Only code 200 replaces the list: the in-memory copy is cleared
                            // first, so pages missing from the reply disappear, and then it is
                            // saved.
                            if (adList.code == 200) {
                                MyApp.ads.clear()
                                MyApp.ads.addAll(adList.datas)
                                PreferenceUtil.setADConfig(GsonUtils.toJson(MyApp.ads))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        SLog.e("请求结果: ${response.message}")
                    }

                }
            }
        )


    }

    private fun testAddAd() {
        PreferenceUtil.setADConfig(GsonUtils.toJson(MyApp.ads))
    }


    override fun loadAd(
        type: AdType,
        adId: String,
        group: ViewGroup?,
        callback: ((state: ADState, ad: AdView?) -> Unit)?
    ) {
        adSource?.loadAd(type, adId, group, callback)
    }


    fun loadPageAd(page: String,group: ViewGroup?, callback:( (state: ADState,ad: AdView?)-> Unit)? ) {
        // An empty config reports Dismiss at once, so the caller never waits for a load.
        if(MyApp.ads.isEmpty()) {
            SLog.e("没有广告！，直接返回")
            callback?.invoke(ADState.Dismiss,null)
            return
        }
        // The first entry whose page matches wins, and any later duplicates are ignored.
        val adInfo = MyApp.ads.find { it.page == page }
        if (adInfo != null) {
            var type: AdType? = null
            // Maps the config code to an AdType; an unknown code such as 4 falls back to Banner.
            for (value in AdType.values()) {
                if (value.type == adInfo.type) {
                    type = value
                    break
                }
            }
            if (type == null) {
                type = AdType.Banner
            }
            SLog.w("找到广告 : $page , adId: ${adInfo.adp}  ， 类型 : ${type.name}")

            loadAd(type,adInfo.adp,group,callback)
        } else {
            // A page with no entry also reports Dismiss with no view.
            callback?.invoke(ADState.Dismiss,null)
        }

    }


    override fun showPrivacy() {
        adSource?.showPrivacy()
    }

    override fun initSDK(state: Consumer<InitState>): Boolean {
        // The lock keeps two callers from each creating a channel.
        synchronized(this) {
            // Once a channel exists, later calls report Success straight away and skip
            // initialization.
            if (adSource != null) {
                state.accept(InitState.Success)
                return true
            }
            adSource = GPAds()
            return adSource!!.initSDK(state)
        }
    }


    fun gatherConsent() {
        val topActivity = ActivityUtils.getTopActivity()
        SLog.w("谷歌 广告 SDK GoogleMobileAdsConsentManager")

        // The consent form is shown over the current top activity, and its errors are only logged.
        GoogleMobileAdsConsentManager.getInstance(ContextUtils.getContext())
            .gatherConsent(
                topActivity
            ) { consentError: FormError? ->
                SLog.e("gatherConsent -> ${consentError?.errorCode}  ${consentError?.message}")
            }
    }

    override fun destroy(list: List<AdView>) {
        adSource?.destroy(list)
    }


}
