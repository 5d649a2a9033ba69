/*
 * Runs one Wi-Fi scan and reports either the system's scan results or a failure code to a
 * ScanListener. start() fails at once with -2 if Wi-Fi is off. Otherwise it registers a
 * WifiResultBR receiver with this object as its listener, subscribes to EventResult on RxBus with
 * a 5-second timeout, and only then calls startScan, so an early scan broadcast cannot be missed.
 * The receiver passes the scan-result broadcast to onScanResult, which posts an EventResult. The
 * subscriber then reads getScanResults, calls onSuccess and unregisters; a timeout gives
 * onFailed(-1) instead.
 */
package com.talririo.smartcall.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.RxEvent;
import com.talririo.smartcall.utils.ContextUtils;
import com.lordario.SLog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScanDevice implements IWifiState {

    /**
     * May stay null; every callback checks it before use, so a scan without a listener still runs
     * and unregisters.
     */
    private ScanListener scanListener;
    /**
     * Replaced on every register(), so unregister() only detaches the receiver from the latest
     * start().
     */
    private WifiResultBR wifiResultBR;

    public interface ScanListener {
        void onSuccess(List<ScanResult> resultsList);

        void onFailed(int errCode);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so a second call, or a call
     * after a failed register(), is swallowed here.
     */
    private void unregister() {
        try {
            ContextUtils.getContext().unregisterReceiver(wifiResultBR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only these four actions are in the filter, so the RSSI, Wi-Fi-state and network-ID branches
     * of onReceive are not reached through this registration.
     */
    private void register() {
        try {
            wifiResultBR = new WifiResultBR();
            wifiResultBR.setWifiResultListener(this);
            //注册扫描结果广播接收者
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            // From Android 13 on, the receiver is registered as not exported: other apps cannot
            // send to it, but system Wi-Fi broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter);
            }

        } catch (Exception ignored) {
        }
    }

    private void initResult() {
        // The timeout counts from subscription to the first EventResult; if none arrives within 5
        // seconds, a TimeoutException goes to the error consumer.
        RxBus.get().toObservable(EventResult.class).timeout(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<EventResult>() {
                    @Override
                    public void accept(EventResult eventResult) throws Exception {
                        SLog.d("扫描成功");

                        WifiManager wifiManager = NetUtils.getWifiManager(ContextUtils.getContext());
                        if (scanListener != null) {
                            // Results are read from WifiManager, not from the broadcast, so
                            // onSuccess gets whatever list the system holds when the event is
                            // handled.
                            scanListener.onSuccess(wifiManager.getScanResults());
                        }
                        unregister();
                        // Throwing from onNext disposes the subscription and routes this exception
                        // to the error consumer, which ignores it; later EventResults and the
                        // timeout then have no effect.
                        throw new RxEvent.HelperException("");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a timeout is reported as a failure; any other error, including the
                        // one thrown after success, is dropped.
                        if(throwable instanceof TimeoutException){
                            SLog.d("扫描失败，超时");
                            if (scanListener != null) {
                                scanListener.onFailed(-1);
                            }
                            unregister();
                        }
                    }
                });
    }

    public void start() {
        SLog.d("开始扫描");
        final WifiManager wifiManager = NetUtils.getWifiManager(ContextUtils.getContext());
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        // With Wi-Fi off nothing is registered or subscribed, so no cleanup is needed on this
        // path.
        if (!wifiEnabled) {
            if (scanListener != null) {
                scanListener.onFailed(-2);
            }
            SLog.d("扫描失败，wifi disable");
            return;
        }
        register();
        initResult();

        wifiResultBR.setWifiResultListener(this);
        wifiManager.startScan();
    }


    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    private static final class EventResult {
    }

    @Override
    public void onScanResult(Context context, Intent intent) {
        // Runs on the receiver's thread and only hands off to the bus; the listener is called on
        // the subscription's side.
        RxBus.get().send(new EventResult());
    }

    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {

    }

    @Override
    public void onNetworkIdChanged(Context context, Intent intent) {
    }

    @Override
    public void onSupplicantStateChanged(Context context, Intent intent) {

    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {

    }

    @Override
    public void onRssiChanged(Context context, Intent intent) {

    }

    /**
     * Sorts Wi-Fi broadcasts by action and forwards them to the current IWifiState, dropping some
     * events first; any exception during dispatch is swallowed.
     */
    public class WifiResultBR extends BroadcastReceiver implements ISetWifiListener {

        private IWifiState resultListener;

        @Override
        public void setWifiResultListener(IWifiState resultListener) {
            this.resultListener = resultListener;
            SLog.d("setWifiResultListener:" + resultListener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    if (resultListener != null) {
                        resultListener.onScanResult(context, intent);
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // A null NetworkInfo throws here and is swallowed by the catch, so that
                    // broadcast is dropped.
                    String extra = ni.getExtraInfo();
                    // Skips broadcasts whose extra info holds no usable network name.
                    if (TextUtils.isEmpty(extra) || TextUtils.equals(extra, "<unknown ssid>") || TextUtils.equals(extra, "0x")) {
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
                    // ignored
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Intermediate connection steps are not forwarded; a null state throws in the
                    // switch and is swallowed.
                    if (isHandshakeState(state)) {
                        return;
                    }
                    if (resultListener != null) {
                        resultListener.onSupplicantStateChanged(context, intent);
                    }
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    if (resultListener != null) {
                        resultListener.onWifiStateChanged(context, intent);
                    }
                }

            } catch (Exception ignored) {
            }
        }


        /**
         * Returns true for the in-progress steps of joining a network and false for settled
         * states; any other enum value throws, and onReceive swallows that.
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
}
