/*
 * Callbacks for the phone's Wi-Fi broadcasts, one per kind of event (scan results, connection,
 * signal, network id, radio state, supplicant state), each given the broadcast's context and
 * intent.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the phone's Wi-Fi broadcasts, forwarded by a {@link ISetWifiListener} receiver.
 */
public interface IWifiState {

    void onScanResult(Context context, Intent intent);

    void onNetworkStateChanged(Context context, Intent intent);

    void onRssiChanged(Context context, Intent intent);

    void onNetworkIdChanged(Context context, Intent intent);

    void onWifiStateChanged(Context context, Intent intent);

    void onSupplicantStateChanged(Context context, Intent intent);
}
