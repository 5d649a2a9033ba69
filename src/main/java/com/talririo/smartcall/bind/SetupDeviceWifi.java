/*
 * Registers a broadcast receiver for wifi changes as soon as the object is built, and turns the
 * relevant ones into an EventWifiChange on RxBus. WifiResultBR filters the broadcasts and forwards
 * them to the IWifiState it was given, which here is the enclosing object. start only checks that
 * wifi is enabled and connected, reporting -2 or -3 to the SetWifiListener. stop unregisters the
 * receiver, so it should be called once the object is no longer needed. The DevicePortrait is used
 * only in start's log line.
 */
package com.talririo.smartcall.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.utils.ContextUtils;
import com.google.gson.Gson;
import com.lordario.SLog;

public class SetupDeviceWifi implements IWifiState {

    private WifiResultBR wifiResultBR;

    private BindUtils.DevicePortrait devicePortrait;

    public SetupDeviceWifi(BindUtils.DevicePortrait devicePortrait) {
        this.devicePortrait = devicePortrait;
        // Any registration error is swallowed; wifiResultBR is already set by then, so a later
        // stop still tries to unregister it and swallows that error too.
        try {
            wifiResultBR = new WifiResultBR();
            wifiResultBR.setWifiResultListener(this);
            IntentFilter filter = new IntentFilter();
            // Only these four actions are registered here.
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            // From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED; older
            // releases use the two-argument form without flags.
            if (Build.VERSION.SDK_INT >= 33){
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter);
            }

        } catch (Exception e) {
        }
    }

    public class WifiResultBR extends BroadcastReceiver implements ISetWifiListener {
        private IWifiState resultListener;

        @Override
        public void setWifiResultListener(IWifiState listener) {
            resultListener = listener;
            SLog.d("setWifiResultListener:" + resultListener);
        }

        /**
         * Any exception, such as a missing extra, is caught, and that broadcast is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    if (resultListener != null) {
                        resultListener.onScanResult(context, intent);
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    String ssid = networkInfo.getExtraInfo();
                    // Network-state changes whose extra info is empty, "<unknown ssid>" or "0x"
                    // are dropped before they are forwarded.
                    if (TextUtils.isEmpty(ssid) || TextUtils.equals(ssid, "<unknown ssid>") || TextUtils.equals(ssid, "0x")) {
                        return;
                    }
                    if (resultListener != null) {
                        resultListener.onNetworkStateChanged(context, intent);
                    }
                } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                    if (resultListener != null) {
                        resultListener.onRssiChanged(context, intent);
                    }
                } else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(intent.getAction())) {
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    SupplicantState supl_state = (SupplicantState) intent
                            .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Intermediate handshake states are dropped, so the listener sees only settled
                    // supplicant states.
                    if (isHandshakeState(supl_state)) {
                    } else {
                        if (resultListener != null) {
                            resultListener.onSupplicantStateChanged(context, intent);
                        }
                    }

                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    if (resultListener != null) {
                        resultListener.onWifiStateChanged(context, intent);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns true for the intermediate connection steps and false for the listed settled
         * states; any other constant throws, and a null state fails in the switch, both of which
         * onReceive catches.
         */
        private boolean isHandshakeState(SupplicantState state) {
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
    }

    /**
     * These four handlers send the same empty event, so subscribers must read the current wifi
     * state themselves.
     */
    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    @Override
    public void onScanResult(Context context, Intent intent) {

    }

    @Override
    public void onSupplicantStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    @Override
    public void onRssiChanged(Context context, Intent intent) {

    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    @Override
    public void onNetworkIdChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    /**
     * Carries no data; it only signals that something changed.
     */
    private static final class EventWifiChange {
    }

    private SetWifiListener setWifiListener;

    public void setSetWifiListener(SetWifiListener listener) {
        this.setWifiListener = listener;
    }

    /**
     * Fails with -2 when wifi is off, and with -3 when there is no connection info, the supplicant
     * is not COMPLETED, or the wifi state is not fully enabled.
     */
    public void start() {
        SLog.d("开始设置wifi：" + new Gson().toJson(devicePortrait));
        WifiManager wifiManager = NetUtils.getWifiManager(ContextUtils.getContext());
        if (!wifiManager.isWifiEnabled()) {
            if (setWifiListener != null) {
                setWifiListener.onFailed(-2);
            }
            return;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null
                || connectionInfo.getSupplicantState() != SupplicantState.COMPLETED
                || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (setWifiListener != null) {
                setWifiListener.onFailed(-3);
            }
            SLog.d("wifi还没稳定，或者没有wifi:" + connectionInfo);
            return;
        }

    }

    public void stop() {
        try {
            if (wifiResultBR != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch swallows, so repeated calls are harmless.
                ContextUtils.getContext().unregisterReceiver(wifiResultBR);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the result of start; the error codes are negative.
     */
    public interface SetWifiListener {
        void onSuccess();

        void onFailed(int err);
    }
}
