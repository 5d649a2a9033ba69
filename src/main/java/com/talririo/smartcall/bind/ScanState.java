/*
 * Runs the Wi-Fi scan step of a binding flow on its own HandlerThread and reports through the
 * action listener from getAContext(). startAction checks Wi-Fi, sets itself as the Wi-Fi listener,
 * and queues a scan plus a 20-second timeout message. When the scan-result broadcast arrives,
 * onScanResult cancels the timeout, filters the results with the context's pattern and reports a
 * ScanObject or a failure code. If the timeout fires first, cached results are tried once before
 * FAILED_OVER_TIME is reported. stopAction detaches the listener and clears queued messages.
 */
package com.talririo.smartcall.bind;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.lordario.SLog;

import java.util.List;

import permissions.dispatcher.PermissionUtils;

public class ScanState<T> extends ABindState implements Handler.Callback {

    private static final String TAG = "ScanState";

    /**
     * Codes passed to onActionFailed, except ACTION_WIFI_ENABLED, which goes through onDoAction.
     */
    public static final int FAILED_WIFI_DISABLED = -1, FAILED_NO_RAW_LIST = 0, FAILED_NO_DEVICES = 1, FAILED_OVER_TIME = 2, ACTION_WIFI_ENABLED = 3;

    /**
     * 20 000 ms, counted from startAction.
     */
    private static final long SCAN_TIME_OUT_DELAY = 20000L;

    /**
     * The timeout message doubles as the "scan in progress" flag checked in onWifiStateChanged.
     */
    private static final int MSG_SCAN_OVER_TIME = 1, MSG_START_TO_SCAN = 2;

    private int deviceType;
    private Handler handler;

    public ScanState(int deviceType) {
        this.deviceType = deviceType;
        // handleMessage runs on this thread, so starting the scan and handling the timeout never
        // happen on the caller's thread.
        HandlerThread scanThread = new HandlerThread("scan_thread");
        scanThread.start();
        handler = new Handler(scanThread.getLooper(), this);
    }

    @Override
    public void startAction(Object... data) {
        SLog.d("ScanState: startAction");
        // Stores the current connection info with MyService before scanning.
        MyService.setConectctNet(getAContext().getWifiManager().getConnectionInfo());
        if (!getAContext().getWifiManager().isWifiEnabled()) {
            //wifi未打开
            getAContext().getActionListener().onActionFailed(this, FAILED_WIFI_DISABLED);
            return;
        }
        // Set before the scan is queued so its result broadcast reaches onScanResult.
        getAContext().getSetWifiListener().setWifiResultListener(this);
        // The timeout stays pending until a scan result arrives or stopAction clears it.
        getAContext().getActionListener().onActionStart(this);
        //开始扫描
        handler.sendEmptyMessage(MSG_START_TO_SCAN);
        //扫描结果会需要几秒钟进行扫描
        handler.sendEmptyMessageDelayed(MSG_SCAN_OVER_TIME, SCAN_TIME_OUT_DELAY);
    }

    @Override
    public void stopAction() {
        // Null checks let stopAction be called when no context or listener source is attached.
        if (getAContext() != null && getAContext().getSetWifiListener() != null) {
            getAContext().getSetWifiListener().setWifiResultListener(null);
        }
        SLog.d("ScanState: stopAction");
        if (handler != null) {
            // Clears both the queued scan and the timeout, so neither can fire after stopping.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reports a ScanObject and returns true only if the cached list still holds matching devices.
     * An empty raw list is reported as FAILED_NO_RAW_LIST; an empty filtered list returns false
     * without reporting. On the timeout path the caller then reports FAILED_OVER_TIME as well.
     */
    private boolean getResultDirectly() {
        List<ScanResult> results = getAContext().getWifiManager().getScanResults();
        if (results == null || results.size() == 0) {
            getAContext().getActionListener().onActionFailed(this, FAILED_NO_RAW_LIST);
            SLog.d("no raw list");
            dump();
            return false;
        }
        List<ScanResult> name = BindUtils.transformDogList(results, getAContext().getPattern());
        if (name == null || name.size() == 0) {
            SLog.d("no device list");
            return false;
        }
        getAContext().getActionListener().onDoAction(this, new ScanObject(name));
        return true;
    }

    /**
     * Logs whether coarse location permission is granted and whether GPS is on.
     */
    private void dump() {
        SLog.d("check phone state:");
        SLog.d("位置权限开？" + PermissionUtils.hasSelfPermissions(ContextUtils.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION));
        SLog.d("isGPSOpen？" + BindUtils.isGPSOpen(ContextUtils.getContext()));
    }

    @Override
    public void onScanResult(Context context, Intent intent) {
        super.onScanResult(context, intent);
        // Cancels the timeout so it cannot report a second outcome for this scan.
        handler.removeCallbacksAndMessages(null);
        //扫描结果
        List<ScanResult> results = getAContext().getWifiManager().getScanResults();
        if (results == null || results.size() == 0) {
            getAContext().getActionListener().onActionFailed(this, FAILED_NO_RAW_LIST);
            SLog.d("no raw list");
            dump();
            MtaManager.trackCustomEvent(getAContext().getContext(), SCAN_F);
            // Detaching after a failure makes this state ignore later broadcasts until the next
            // startAction.
            getAContext().getSetWifiListener().setWifiResultListener(null);
        } else {

            // For this device type the raw List is passed on unfiltered rather than wrapped in a
            // ScanObject, so the receiver of onDoAction must handle both forms.
            if (deviceType == 13) {//直接返回
                getAContext().getActionListener().onDoAction(this, results);
                return;
            }
            // Keeps the results that match the context's pattern; an empty or null result counts
            // as "no devices".
            List<ScanResult> name = BindUtils.transformDogList(results, getAContext().getPattern());

            if (name == null || name.size() == 0) {
                getAContext().getActionListener().onActionFailed(this, FAILED_NO_DEVICES);
                MtaManager.trackCustomEvent(getAContext().getContext(), SCAN_F);
                SLog.d("no device list");
                getAContext().getSetWifiListener().setWifiResultListener(null);
                return;
            }

            if (name.size() == 0) {
                if (getResultDirectly()) {
                    SLog.d("get cache resultList");
                    getAContext().getSetWifiListener().setWifiResultListener(null);
                    return;
                }
            }

            // On success the listener stays attached; only stopAction or a failure detaches it.
            getAContext().getActionListener().onDoAction(this, new ScanObject(name));
            MtaManager.trackCustomEvent(getAContext().getContext(), SCAN_S);
        }
    }


    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        super.onNetworkStateChanged(context, intent);
    }

    @Override
    public void onNetworkIdChanged(Context context, Intent intent) {
        super.onNetworkIdChanged(context, intent);
    }

    @Override
    public void onSupplicantStateChanged(Context context, Intent intent) {
        super.onSupplicantStateChanged(context, intent);
    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {
        super.onWifiStateChanged(context, intent);
        // Acts only while the timeout is pending, that is, between startAction and a scan result
        // or stop.
        if (handler.hasMessages(MSG_SCAN_OVER_TIME)) {//一定是在扫描的过程中，才生效
            // A missing extra is read as disabled and reported as a failure.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

            if (state == WifiManager.WIFI_STATE_DISABLED) {
                getAContext().getActionListener().onActionFailed(this, FAILED_WIFI_DISABLED);
            } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                getAContext().getActionListener().onDoAction(this, ACTION_WIFI_ENABLED);
            }
        }
    }

    /**
     * Event names sent to MtaManager for scan outcomes.
     */
    private static final String SCAN_S = "scanSuccess";
    private static final String SCAN_F = "scanFailed";

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Before reporting a timeout, tries the cached list, since results may exist even when
            // no broadcast was received.
            case MSG_SCAN_OVER_TIME:
                //手动获取一次
                if (getResultDirectly()) {
                    SLog.d("get cache resultList");
                    return true;
                }
                getAContext().getActionListener().onActionFailed(this, FAILED_OVER_TIME);//通知超时的反馈
                MtaManager.trackCustomEvent(getAContext().getContext(), SCAN_F);
                break;
            case MSG_START_TO_SCAN:
                SLog.d("scanState: MSG_START_TO_SCAN");
                // Checked again because Wi-Fi may have been turned off between startAction and
                // this message.
                if (!getAContext().getWifiManager().isWifiEnabled()) {
                    //wifi未打开
                    getAContext().getActionListener().onActionFailed(this, FAILED_WIFI_DISABLED);
                    return true;
                }
                SLog.d("scanState: start to scan");
                // The outcome arrives later as a broadcast handled by onScanResult, or as the
                // timeout message.
                getAContext().getWifiManager().startScan();
                break;
        }

        return true;
    }

    /**
     * Wrapper passed to onDoAction holding the filtered scan results.
     */
    public static class ScanObject {
        public List<ScanResult> resultList;

        public ScanObject(List<ScanResult> resultList) {
            this.resultList = resultList;
        }
    }

    /**
     * Same mapping as in WifiResultBR: true for in-progress connection steps, false for settled
     * states, and an exception for any other value.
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
