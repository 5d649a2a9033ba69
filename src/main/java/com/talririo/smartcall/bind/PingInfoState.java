/*
 * A bind-flow state that finds a device over UDP after the phone joins the device's access point.
 * startAction takes the short digit cid from the cached scan result's SSID. For bind types 5 and
 * 14 it succeeds at once with a synthetic F-pong; if the current SSID lacks those digits it
 * switches to ConnectApState; otherwise it starts retries. On a background thread, pings repeat
 * every 500 ms until a msg-id-1 pong whose cid ends with the digits supplies the full cid. F-pings
 * then repeat every 300 ms until a msg-id-4110 F-pong with that exact cid reports success. A 30 s
 * timeout or a change of Wi-Fi reports failure.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.WifiUtils;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.utils.MtaManager;
import com.lordario.SLog;

public class PingInfoState extends ABindState implements Handler.Callback {

    private Handler handler;
    private static final int MSG_TRY_PING = 1;
    private static final int MSG_TRY_F_PING = 2;
    public static final int MSG_PING_TIME_OUT = 3;
    public static final int MSG_PING_SUCCESSFULLY = 4;
    public static final int WIFI_CHANGEED = 5;
    /**
     * 30,000 ms, counted from startAction and not reset by a pong.
     */
    private static final int TIME_OUT_DELAY = 30 * 1000; // 30
    /**
     * Starts as the digits of the SSID and is replaced by the full cid from the first matching
     * pong; F-pongs must equal that full value.
     */
    private String simpleDigitsCid = "";// 入网的给设备公给的是 短时间12位长度的cid
    private String ssid = "";

    /**
     * handleMessage runs on this "ping_thread" looper, not on the main thread.
     */
    public PingInfoState() {
        HandlerThread handlerThread = new HandlerThread("ping_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER header, byte[] rsps) {
        switch (header.mMsgid) {
            case 1:
                // Any msg-id-1 header's cid is cached as the full cid, even before the suffix
                // check.
                getAContext().putCache("key_full_cid", header.mCid);
                if (header.mCid.endsWith(simpleDigitsCid)) {
                    simpleDigitsCid = header.mCid;
                    getAContext().getCidPingInfo().jfgPong = new ClientUDP.JFG_PONG(rsps);
                    SLog.d("PingState: getPong: " + getAContext().getCidPingInfo().jfgPong);
                    // The pending timeout is kept, so F-ping retries stay within the 30 s limit.
                    handler.removeMessages(MSG_TRY_F_PING);
                    handler.removeMessages(MSG_TRY_PING);
                    handler.sendEmptyMessage(MSG_TRY_F_PING);
                }
                break;
            case 4110:
                // Exact match against the full cid stored by the pong branch above.
                if (TextUtils.equals(header.mCid, simpleDigitsCid)) {
                    ClientUDP.JFG_F_PONG pong = new ClientUDP.JFG_F_PONG(rsps);
                    getAContext().getCidPingInfo().jfgFPong = pong;
                    getAContext().putCache("key_os", pong.os);
                    SLog.d("PingState: getFPong: " + pong + " os: " + pong.os);
                    handler.removeMessages(MSG_TRY_F_PING);
                    // Clears every pending message, the 30 s timeout included, before success is
                    // reported.
                    handler.removeCallbacksAndMessages(null);
                    handler.removeMessages(MSG_PING_TIME_OUT);
                    clear();

                    getAContext().getActionListener().onDoAction(this, MSG_PING_SUCCESSFULLY);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TRY_PING:
                // Once a pong has stored a 12-character cid, nothing more is sent and the 500 ms
                // loop ends.
                if (simpleDigitsCid.length()==12) {
                    SLog.d("get full cid");
                } else {
                    MtaManager.trackCustomEvent(getAContext().getContext(),"Add_Device_Send_ping");
                    SLog.d("ping cid"+simpleDigitsCid);
                    getAContext().getClientUdp().setCid(simpleDigitsCid);
                    getAContext().getClientUdp().sendPing();
                    getAContext().getClientUdp().sendPing();
                    getAContext().getClientUdp().sendPing();
                    // Removing before rescheduling keeps a single pending retry, three pings every
                    // 500 ms.
                    handler.removeMessages(MSG_TRY_PING);
                    handler.sendEmptyMessageDelayed(MSG_TRY_PING, 500);
                }
                break;
            case MSG_TRY_F_PING:
                if (getAContext().getCidPingInfo().jfgFPong != null) {
                    SLog.d("get full f pong");
                } else {
                    MtaManager.trackCustomEvent(getAContext().getContext(),"Add_Device_Send_fping");
                    getAContext().getClientUdp().setCid(simpleDigitsCid);
                    getAContext().getClientUdp().sendFPing();
                    getAContext().getClientUdp().sendFPing();
                    // Two F-pings every 300 ms until jfgFPong is set or the messages are cleared.
                    handler.sendEmptyMessageDelayed(MSG_TRY_F_PING, 300);
                }
                break;
            case MSG_PING_TIME_OUT:
                clear();
                getAContext().getActionListener().onActionFailed(this, MSG_PING_TIME_OUT);
                break;
        }
        return true;
    }

    @Override
    public void startAction(Object... params) {
        getAContext().getActionListener().onActionStart(this);
        getAContext().getSetWifiListener().setWifiResultListener(this);
        getAContext().getClientUdp().addIUdpListener(this);
        Object object = getAContext().getCache("key_cache_scan_result");
        if (object != null) {
            if (object instanceof ScanResult) {
                ssid = ((ScanResult) object).SSID;
                simpleDigitsCid = BindUtils.getDigitsString(ssid);
            }
        }
        // Types 5 and 14 skip the UDP exchange: a synthetic F-pong with msg id 4110 and the SSID
        // as cid stands in, and the SSID is cached as the full cid.
        if (getAContext().getBindDevType() == 5||getAContext().getBindDevType() == 14){
            ClientUDP.JFG_F_PONG pong = new ClientUDP.JFG_F_PONG((short) 4110,ssid,"","","",0);
            getAContext().getCidPingInfo().jfgFPong = pong;
            SLog.d("PingState: getFPong: " + pong );
            getAContext().putCache("key_full_cid", ssid);
            handler.removeMessages(MSG_TRY_F_PING);
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(MSG_PING_TIME_OUT);
            clear();
            getAContext().getActionListener().onDoAction(this, MSG_PING_SUCCESSFULLY);
        }else{
            //如果连接的wifi不是设备wifi,转到连接设备wifi的状态
            if (simpleDigitsCid != null) {
                String wifi = WifiUtils.getSSID(getAContext().getContext());
                // An empty SSID, or one without the digit cid, pushes ConnectApState; stopAction
                // detaches this state's listeners before the context restarts.
                if (TextUtils.isEmpty(wifi) || !wifi.contains(simpleDigitsCid)) {
                    getAContext().getStateStack().add(new ConnectApState());
                    stopAction();
                    getAContext().start();
                    return;
                }
            }
            // The first ping goes out after 500 ms, and the overall timeout is scheduled at the
            // same moment.
            handler.sendEmptyMessageDelayed(MSG_TRY_PING, 500);
            handler.sendEmptyMessageDelayed(MSG_PING_TIME_OUT, TIME_OUT_DELAY);
        }


    }

    @Override
    public void stopAction() {
        clear();
    }

    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        super.onNetworkStateChanged(context, intent);
        //如果连接的网络不是之前缓存的wifi活动wifi,提示wifi变化
        String currentSSid = WifiUtils.getSSID(context);
        Log.e("SETWIFI",currentSSid);
        Object object = getAContext().getCache("key_cache_scan_result");
        if (object != null) {
            if (object instanceof ScanResult) {
                ssid = ((ScanResult) object).SSID;
            }
        }
        // Reports WIFI_CHANGEED at most once per instance, whenever the current SSID differs from
        // the cached scan result's SSID.
        if (!wifichagne && !TextUtils.equals(ssid, currentSSid)){
            wifichagne = true;
            SLog.d("WIFI发生变化，且链接的wifi不是设备wifi");
            getAContext().getActionListener().onActionFailed(this, WIFI_CHANGEED);
        }
    }

    /**
     * Drops every pending message and detaches both listeners; the null checks allow calls when no
     * context or listener is present.
     */
    protected void clear() {
        handler.removeMessages(MSG_TRY_PING);
        handler.removeCallbacksAndMessages(null);
        if (getAContext() != null && getAContext().getSetWifiListener() != null) {
            getAContext().getSetWifiListener().setWifiResultListener(null);
        }
        if (getAContext() != null && getAContext().getClientUdp() != null) {
            getAContext().getClientUdp().removeIUdpListener(this);
        }
    }

    /**
     * Set on the first Wi-Fi change report; nothing in this class resets it.
     */
    boolean wifichagne = false;

    /**
     * Returns the cached scan result's SSID, or "" until one has been read.
     */
    public String getWifi(){
        return ssid;
    }
}
