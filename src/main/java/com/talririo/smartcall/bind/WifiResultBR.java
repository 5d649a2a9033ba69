/*
 * A broadcast receiver that forwards Wi-Fi system broadcasts to one IWifiState listener, which
 * setWifiResultListener replaces. Each action maps to one listener callback. Network ID changes
 * are dropped, and supplicant changes are forwarded only when the new state is not a handshake
 * step.
 */
package com.talririo.smartcall.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.lordario.SLog;

public class WifiResultBR extends BroadcastReceiver implements ISetWifiListener {

    /**
     * Only one listener is held at a time, and each dispatch is skipped while it is null.
     */
    private IWifiState resultListener;

    @Override
    public void setWifiResultListener(IWifiState resultListener) {
        this.resultListener = resultListener;
        SLog.d("setWifiResultListener:" + resultListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from a listener or from reading the supplicant state is absorbed here, so
        // onReceive does not throw.
        try {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (resultListener != null)
                    resultListener.onScanResult(context, intent);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if (resultListener != null)
                    resultListener.onNetworkStateChanged(context, intent);
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                if (resultListener != null)
                    resultListener.onRssiChanged(context, intent);
            } else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(intent.getAction())) {
                //do nothing;
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra gives a null state, which makes the switch in isHandshakeState
                // throw. The catch absorbs it, and nothing is delivered.
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                boolean handShaking = isHandshakeState(state);
                if (handShaking) return;///这种状态的不推送
                if (resultListener != null)
                    resultListener.onSupplicantStateChanged(context, intent);
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if (resultListener != null)
                    resultListener.onWifiStateChanged(context, intent);
            }
        } catch (Exception e) {

        }
    }

    //判断是否底层状态切换
    private static boolean isHandshakeState(SupplicantState state) {
        // Transitional states, from authenticating through the group handshake, return true and
        // are suppressed. Settled states return false. Any state not listed throws, and
        // onReceive's catch absorbs that.
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return true;
            case COMPLETED:
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case SCANNING:
            case DORMANT:
            case UNINITIALIZED:
            case INVALID:
                return false;
            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    public interface ResultListener {
        void onStateChanged(NetworkInfo info);
    }
}
