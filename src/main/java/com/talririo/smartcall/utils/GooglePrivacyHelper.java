/*
 * Hands a phone number to the dialer through ACTION_DIAL. The number is appended to "tel:" as
 * given, without escaping.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GooglePrivacyHelper {

    /**
     * Opens the dialer with the number filled in. Google Play's policy keeps the app from placing
     * calls itself (CALL_PHONE), so the user presses call.
     */
    public static void callPhone(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
