/*
 * Drives the binding step that joins the phone to the camera's access point. startAction takes a
 * ScanResult from the context cache and posts work to a private HandlerThread. There,
 * handleMessage either reports success at once if the phone is already on that SSID, or hands the
 * join to ConfigWIfiWorker on a thread pool and arms a failure timeout. Broadcast callbacks then
 * cancel that timeout and report success when the target SSID connects. A separate message
 * disables a competing saved network. stopAction clears every queued handler message, the timeout
 * included.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.talririo.publicApi.NetUtils;
import com.talririo.publicApi.WifiUtils;
import com.talririo.smartcall.utils.AndroidVersionUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.worker.ConfigWIfiWorker;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 绑定相机逻辑： 通过广播监听ap连接情况
 * 1.如果已经连接上目标ap，直接成功；
 * 2.如果没有连接，注册目标SSid连接，如果失败，退出
 */
public class ConnectApState extends ABindState implements Handler.Callback {
    /**
     * Event names passed to MtaManager.trackCustomEvent: CONFIG_WIFI_F when the timeout fires,
     * CONFIG_WIFI_S on either success path.
     */
    private static final String CONFIG_WIFI_F = "configWifiFailed";
    /**
     * Armed only on the pre-Android 10 path; the Android 10 path relies on
     * NetworkCallback.onUnavailable instead.
     */
    private static final int CONNECT_AP_TIME_OUT = 30 * 1000;
    /**
     * MSG_ACTION_WIFI_ENABLED and MSG_WIFI_CONFIG_SUCCESSFULLY only go to the action listener's
     * onDoAction. MSG_CONNECT_AP_OVER_TIME is both a handler message and the code given to
     * onActionFailed. MSG_STRUGGLE_BINDING_SSID is handled here, but nothing in this class posts
     * it.
     */
    public static final int MSG_ACTION_WIFI_ENABLED = 6;
    public static final int MSG_CONNECT_AP_OVER_TIME = 1;
    public static final int MSG_STRUGGLE_BINDING_SSID = 5;
    public static final int MSG_WIFI_CONFIG_SUCCESSFULLY = 7;
    private static final String TAG = "ConnectApState";
    private static final String CONFIG_WIFI_S = "configWifiSuccess";
    private static final int MSG_AFTER_CONFIG_AP = 3;
    private static final int MSG_PRE_CONFIG_AP = 2;
    /**
     * Held with quotes stripped, so it compares directly against NetUtils.removeDoubleQuotes
     * output.
     */
    private String targetSSid;
    private Handler handler;
    private ScanResult scanResult;
    private WifiManager wifiManager;

    /**
     * Each instance starts its own looper thread, so handleMessage and every posted callback run
     * there rather than on the caller's thread.
     */
    public ConnectApState() {
        HandlerThread connectThread = new HandlerThread("connect_thread");
        connectThread.start();
        handler = new Handler(connectThread.getLooper(), this);
    }

    @Override
    public void setAContext(AContext AContext) {
        super.setAContext(AContext);
        // wifiManager is only assigned here, so setAContext must run before startAction or any
        // message that touches Wi-Fi.
        wifiManager = (WifiManager) AContext.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void startAction(Object... args) {
        // The listener hears onActionStart before the argument check, so it is notified even when
        // startAction returns early.
        getAContext().getActionListener().onActionStart(this);
        Object obj = getAContext().getCache("key_cache_scan_result");
        SLog.e("ConnectApState: startAction: " + obj);
        if (args == null) {
            SLog.e("ConnectApState object is null");
            return;
        }
        // If the cache holds no ScanResult, nothing is posted, so no success, failure or timeout
        // is ever reported for this start.
        if (obj instanceof ScanResult) {
            scanResult = (ScanResult) obj;
            targetSSid = NetUtils.removeDoubleQuotes(scanResult.SSID);
            handler.sendEmptyMessage(MSG_PRE_CONFIG_AP);
        }
    }

    @Override
    public void stopAction() {
        // Clearing the queue means a pending timeout cannot report failure after success or after
        // the state has been left.
        handler.removeMessages(MSG_CONNECT_AP_OVER_TIME);
        handler.removeCallbacksAndMessages(null);
        if (getAContext() != null && getAContext().getClientUdp() != null)
            getAContext().getClientUdp().removeIUdpListener(this);
    }

    /**
     * Walks the saved configurations once. Every entry whose quote-stripped SSID equals ssid is
     * disabled and recorded through assembleDisabled. Every entry equal to targetSsid is enabled
     * with true, which also asks the system to connect to it.
     */
    private void disableNetwork(String ssid, String targetSsid) {
        List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
        // A null list means there is nothing to disable or enable.
        if (configurationList == null) {
            return;
        }
        for (WifiConfiguration conf : configurationList) {
            if (TextUtils.equals(NetUtils.removeDoubleQuotes(ssid), NetUtils.removeDoubleQuotes(conf.SSID))) {
                wifiManager.disableNetwork(conf.networkId);
                wifiManager.disableNetwork(conf.networkId);
                assembleDisabled(conf);
                SLog.d("ConnectApState disableNetworkId: " + conf.SSID);
            }
            if (TextUtils.equals(targetSsid, NetUtils.removeDoubleQuotes(conf.SSID))) {
                wifiManager.enableNetwork(conf.networkId, true);
                SLog.d("ConnectApState enable networkId: " + conf.networkId + " " + conf.SSID);
            }
        }
    }

    /**
     * Appends conf to the list cached under key_disabled_wifi, creating a new holder if the cache
     * is empty or holds another type. Entries are not deduplicated, so disabling the same network
     * on two events records it twice.
     */
    private void assembleDisabled(WifiConfiguration conf) {
        Object obj = getAContext().getCache("key_disabled_wifi");
        AContext.DisabledWifiConfig config;
        if (obj == null || !(obj instanceof AContext.DisabledWifiConfig)) {
            config = new AContext.DisabledWifiConfig();
            config.list = new ArrayList<>();
            config.list.add(conf);
        } else {
            config = (AContext.DisabledWifiConfig) obj;
            if (config.list == null) {
                config.list = new ArrayList<>();
            }
            config.list.add(conf);
        }
        SLog.d("add to cache");
        // Writing back is needed when a fresh holder was created; for an existing holder it stores
        // the same object again.
        getAContext().putCache("key_disabled_wifi", config);
    }

    /**
     * Acts only when a target is known, the event names an SSID, and that SSID differs from the
     * target. It then pushes the phone off that network and onto the target.
     */
    public void onStateChanged(NetworkInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(targetSSid) && !TextUtils.isEmpty(info.getExtraInfo()) && !TextUtils.equals(targetSSid, NetUtils.removeDoubleQuotes(info.getExtraInfo()))){
                disableNetwork(info.getExtraInfo(), targetSSid);
                SLog.d("ConnectApState onStateChanged: " + info.getExtraInfo() + " " + info.getDetailedState());
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PRE_CONFIG_AP:
                // Checks whether the phone is already connected to the target, in which case no
                // worker is started.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                ConnectivityManager manager = (ConnectivityManager) getAContext().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnect = networkInfo.isConnected();
                if (wifiInfo != null && isConnect) {
                    String ssid = NetUtils.removeDoubleQuotes(wifiInfo.getSSID());
                    if (TextUtils.equals(ssid, NetUtils.removeDoubleQuotes(targetSSid))) {
                        // Stopping first clears any queued timeout, so the later success cannot be
                        // followed by a failure.
                        stopAction();
                        getAContext().getActionListener().onDoAction(this, ConnectApState.MSG_WIFI_CONFIG_SUCCESSFULLY);
                        SLog.i("MSG_WIFI_CONFIG_SUCCESSFULLY: ");
                        MtaManager.trackCustomEvent(getAContext().getContext(), CONFIG_WIFI_S);
                        return true;
                    }
                }
                // The current SSID is saved as the pre-bind network only when WifiUtils.accept
                // rejects it.
                if (!WifiUtils.accept(wifiInfo.getSSID())) {
                    getAContext().setPreSSID(wifiInfo.getSSID());
                }
                ConfigWIfiWorker worker;
                // Android 10 and later join through ConnectivityManager with a callback; older
                // versions go through WifiManager plus a fixed 30 second timeout.
                if (AndroidVersionUtils.isOverAndroid10()) {
                    worker = new ConfigWIfiWorker(manager, scanResult, new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            SLog.i("android Q 连接 wifi ap成功");
                        }

                        @Override
                        public void onUnavailable() {
                            // A zero delay routes an unavailable network straight into the timeout
                            // branch, so both API paths fail the same way.
                            handler.sendEmptyMessageDelayed(MSG_CONNECT_AP_OVER_TIME, 0);
                        }
                    });
                } else {
                    worker = new ConfigWIfiWorker(wifiManager, scanResult);
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_AP_OVER_TIME, CONNECT_AP_TIME_OUT);
                }
                // The join runs on the thread pool, so the handler thread stays free for the
                // timeout and broadcast messages.
                ThreadPoolUtils.execute(worker);
                break;
            case MSG_CONNECT_AP_OVER_TIME:
                // The failure code handed to the listener is MSG_CONNECT_AP_OVER_TIME, that is 1.
                getAContext().getActionListener().onActionFailed(this, msg.what);
                SLog.i("MSG_CONNECT_AP_OVER_TIME: " + msg.what);
                MtaManager.trackCustomEvent(getAContext().getContext(), CONFIG_WIFI_F);
                break;
            case MSG_STRUGGLE_BINDING_SSID:
                // msg.obj must be a NetworkInfo or null; null is ignored by onStateChanged.
                onStateChanged((NetworkInfo) msg.obj);
                break;
        }
        // Every message, known or not, is reported as handled.
        return true;
    }

    /**
     * 实现wifi转换状态监听的方法
     */
    @Override
    public void onWifiStateChanged(Context context, Intent intent) {
        super.onWifiStateChanged(context, intent);
        // Wi-Fi state changes are forwarded only while a timeout is queued, that is, while a join
        // attempt is still open.
        if (!handler.hasMessages(ConnectApState.MSG_CONNECT_AP_OVER_TIME)) return;
        // A missing extra defaults to WIFI_STATE_DISABLED, which falls into a no-op case.
        int code = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        switch (code) {
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED: // wifi可用状态
                getAContext().getActionListener().onDoAction(this, ConnectApState.MSG_ACTION_WIFI_ENABLED);
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:

                break;
        }
    }

    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        super.onNetworkStateChanged(context, intent);
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // The SSID comes from WifiUtils.getSSID(context), not from the broadcast's NetworkInfo,
        // and must match the context's pattern before any state is handled.
        String ssid = WifiUtils.getSSID(context);

        if (info != null) {
            if (getAContext().getPattern().matcher(ssid).find()) {
                // ssid匹配才返回 NetworkInfo.State
                switch (info.getState()) {
                    case CONNECTING:
                        break;
                    case DISCONNECTING:

                        break;
                    case CONNECTED:
                        // Any matching connection cancels the timeout, whether or not it is the
                        // target.
                        handler.removeMessages(MSG_CONNECT_AP_OVER_TIME);
                        SLog.i("ConnectApState ssid: " + info.getExtraInfo() + " " + info.getDetailedState());
                        if (TextUtils.equals(NetUtils.removeDoubleQuotes(ssid), targetSSid)) {
                            handler.removeCallbacksAndMessages(null);
                            // 如果连接成功  ,
                            if (getAContext().getCurrentState() instanceof ConnectApState) {
                                getAContext().getActionListener().onDoAction(this, ConnectApState.MSG_WIFI_CONFIG_SUCCESSFULLY);
                                MtaManager.trackCustomEvent(getAContext().getContext(), CONFIG_WIFI_S);
                            }
                            stopAction();
                        }else {
                            // A matching but different SSID re-queues the timeout with a 3 ms
                            // delay, so the listener is told of failure almost at once.
                            handler.sendEmptyMessageDelayed(MSG_CONNECT_AP_OVER_TIME, 3);
                        }
                        break;
                    case DISCONNECTED:

                        break;
                }
            }
        }
    }
}
