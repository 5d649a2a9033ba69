// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads-lite): the served 19.0.1 looks for Google Play services and pings Google's servers, and 25.x does not resolve here. No ad ever fills.
package com.google.android.gms.ads.initialization;

/**
 * What MobileAds.initialize reports; the stand-in starts no adapters, so it carries nothing.
 */
public interface InitializationStatus {
}
