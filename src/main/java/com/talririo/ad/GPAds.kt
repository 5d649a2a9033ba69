/*
 * Loads Google ads into the caller's container and reports each request through its callback:
 * Loaded with the wrapped view, then Dismiss on failure, on a missing container, or a fixed delay
 * after a splash ad loads. destroy detaches and frees views handed out earlier.
 */
package com.talririo.ad

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.core.util.Consumer
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.lordario.SLog
import com.talririo.smartcall.utils.ContextUtils
import com.google.android.gms.ads.AdView as GoogleAdView

/**
 *    desc   : Google Play 渠道：谷歌移动广告 SDK
 *
 * Every placement is shown in the page's own container: a banner strip for Banner, a 300x250
 * rectangle for the other types. A splash ad ends [SPLASH_SHOW_MS] after it has loaded. Callbacks
 * come on the main thread.
 */
class GPAds : ADSource {

    companion object {
        // As long as the legacy splash countdown (AdCountDownView's default).
        private const val SPLASH_SHOW_MS = 3000L
    }

    /**
     * Main-thread handler for the delayed splash Dismiss and for callbacks that must not run
     * synchronously inside the caller.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun initSDK(state: Consumer<InitState>): Boolean {
        return try {
            // The SDK answers later on the main thread, so the splash's fallback is armed by then.
            MobileAds.initialize(ContextUtils.getContext()) { state.accept(InitState.Success) }
            true
        } catch (e: Exception) {
            SLog.e("谷歌广告 SDK 初始化失败: ${e.message}")
            // Failure is posted rather than sent at once, so it arrives after initSDK has returned
            // false, just as a success arrives later.
            handler.post { state.accept(InitState.Failed) }
            false
        }
    }

    override fun loadAd(
        type: AdType,
        adId: String,
        group: ViewGroup?,
        callback: ((state: ADState, ad: AdView?) -> Unit)?
    ) {
        if (group == null) {
            // No place to show it: the page goes on as with no ad.
            handler.post { callback?.invoke(ADState.Dismiss, null) }
            return
        }
        val adView = GoogleAdView(group.context)
        // Only Banner gets the banner size; every other type, splash included, uses the medium
        // rectangle.
        adView.setAdSize(if (type == AdType.Banner) AdSize.BANNER else AdSize.MEDIUM_RECTANGLE)
        adView.setAdUnitId(adId)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                SLog.i("广告加载成功: $adId")
                callback?.invoke(ADState.Loaded, AdView(adView))
                // For Splash the caller gets Loaded now and Dismiss SPLASH_SHOW_MS later, e.g.
                // 3000 ms after onAdLoaded.
                if (type == AdType.Splash) {
                    handler.postDelayed({ callback?.invoke(ADState.Dismiss, null) }, SPLASH_SHOW_MS)
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                SLog.w("没有广告: $adId -> ${error.code} ${error.message}")
                group.removeView(adView)
                adView.destroy()
                callback?.invoke(ADState.Dismiss, null)
            }
        })
        // Added before loadAd, which is why the failure path has to remove and destroy it.
        group.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun showPrivacy() {
        // Without a foreground activity the privacy form is skipped; a form error is only logged.
        val activity = ActivityUtils.getTopActivity() ?: return
        GoogleMobileAdsConsentManager.getInstance(activity).showPrivacyOptionsForm(activity) { error ->
            if (error != null) {
                SLog.e("隐私选项: ${error.errorCode} ${error.message}")
            }
        }
    }

    override fun destroy(list: List<AdView>) {
        // The casts skip a view with no parent or one not from the Google SDK, so a mixed list is
        // allowed.
        for (ad in list) {
            (ad.view.parent as? ViewGroup)?.removeView(ad.view)
            (ad.view as? GoogleAdView)?.destroy()
        }
    }
}
