// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads-lite): the served 19.0.1 looks for Google Play services and pings Google's servers, and 25.x does not resolve here. No ad ever fills.
package com.google.android.gms.ads;

/**
 * Why an ad request failed: an AdRequest.ERROR_CODE_* value and a message.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
