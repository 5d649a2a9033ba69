/*
 * Lets a receiver route its Wi-Fi broadcasts to whichever state wants them at the moment.
 */
package com.talririo.smartcall.bind;

/**
 * A Wi-Fi broadcast receiver that forwards to one {@link IWifiState}; null stops forwarding.
 */
public interface ISetWifiListener {

    void setWifiResultListener(IWifiState listener);
}
