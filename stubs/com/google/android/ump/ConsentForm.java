// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform), which no registry here serves. Consent is never required here.
package com.google.android.ump;

/**
 * A consent or privacy-options form; only its dismissal callback is used.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** The error is null when the form closed normally or was not needed. */
        void onConsentFormDismissed(FormError error);
    }
}
