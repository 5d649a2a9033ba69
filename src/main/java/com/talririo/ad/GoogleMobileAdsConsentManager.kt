/*
 * Runs the User Messaging Platform consent flow through one process-wide instance built on the
 * application context: gatherConsent refreshes consent information, then has the SDK show the form
 * if required and reports the end through the listener.
 */
package com.talririo.ad

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 *    desc   : 谷歌 UMP 用户同意流程（广告请求前征得同意，以及隐私选项表单）
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /** Called once the consent flow has ended; the error is null when it went through. */
    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    /**
     * Updates the consent state, then shows the consent form only if one is required.
     */
    fun gatherConsent(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        val params = ConsentRequestParameters.Builder().build()
        // On a failed update the form step is skipped and the request error goes straight to the
        // listener.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Both branches report through the same listener with a FormError, so a request
                // error and a form error look alike to it.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    listener.consentGatheringComplete(formError)
                }
            },
            { requestError -> listener.consentGatheringComplete(requestError) }
        )
    }

    /** Shows the form where the user can change the choice made in the consent form. */
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                // Double-checked creation under the volatile field; only the first caller's
                // context is used, reduced to its application context.
                instance ?: GoogleMobileAdsConsentManager(context.applicationContext).also { instance = it }
            }
    }
}
