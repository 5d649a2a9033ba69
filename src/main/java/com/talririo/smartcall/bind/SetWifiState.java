/*
 * Hands the home wifi credentials to a device while the phone is joined to the device's own access
 * point. startAction checks that wifi is on, merges the request into the kept object, and queues
 * one of two send paths on a private HandlerThread, along with a 20-second timeout message. The
 * default path pings the device, and sendWifi then repeats a UDP send on its own thread; onPong
 * picks up the device's answer and, one second later, stops the state and reports onDoAction. The
 * other path makes a single TOCO_SetWifiConfig call and reports directly. Results go to the
 * context's action listener, and the timeout fails the step only while this state is still
 * current.
 */
package com.talririo.smartcall.bind;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.WifiUtils;
import com.talririo.smartcall.activity.video.TOCOPlayerHelper;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.msg.MsgClientPost;
import com.talririo.smartcall.push.ToseePushHelper;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiState extends ABindState implements Handler.Callback {

    /**
     * Passed to onActionFailed by sendWifi when the kept object is null.
     */
    public static final int MSG_FAILED_OBJECT_NULL = 7;
    /**
     * Reported by startAction when the phone's wifi is switched off.
     */
    public static final int MSG_FAILED_WIFI_DISABLED = 8;

    /**
     * Set to true by onPong on the UDP side and read by the send loop on its own thread, where it
     * ends the loop for os 17.
     */
    private boolean setWifiRsp = false;

    /**
     * Bound to this instance's connect_thread looper, so handleMessage and the ping setup run off
     * the main thread.
     */
    private Handler handler;

    /**
     * Collects the request fields across startAction calls through retainObject; mac and sn are
     * filled in later by the send paths.
     */
    private MsgClientPost.ArrayObject object = new MsgClientPost.ArrayObject();
    private static final int MSG_START_SEND_WIFI_CONFIG = 5;
    private static final int MSG_START_SEND_WIFI_CONFIG_EXT = 7;
    public static final int MSG_START_SEND_WIFI_CONFIG_OVER_TIME = 6;
    /**
     * Twenty seconds; if this state is still current when the timeout message arrives,
     * handleMessage reports a failure.
     */
    private static final int SEND_CONFIG_TIME_OUT = 20 * 1000;
    private static final String SET_WIFI_FAILED = "setWifi_8_1";
    /**
     * Filled lazily by getWifi from the cached scan result.
     */
    private String ssid;

    /**
     * Each instance starts its own HandlerThread named connect_thread; every message sent to
     * handler is processed there by handleMessage.
     */
    public SetWifiState() {
        HandlerThread handlerThread = new HandlerThread("connect_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public void startAction(final Object... objs) {
        SLog.i("what is this action --> " + (objs != null ? objs : " null ?"));
        // The wifi check comes before the argument check, so a disabled radio is reported even
        // when no arguments are given.
        if (!getAContext().getWifiManager().isWifiEnabled()) {
            getAContext().getActionListener().onActionFailed(this, MSG_FAILED_WIFI_DISABLED);
            return;
        }
        // Missing arguments only log; the listener hears nothing.
        if (objs == null || objs.length == 0) {
            SLog.d("object is null");
            return;
        }
        final Object obj = objs[0];
        // Only an ArrayObject as the first argument starts the step; any other value is ignored
        // without a callback.
        if (obj != null && obj instanceof MsgClientPost.ArrayObject) {
            getAContext().getActionListener().onActionStart(this);
            retainObject((MsgClientPost.ArrayObject) obj);
            // Clears everything still queued, including an earlier timeout, so a restart gets a
            // fresh 20-second window.
            handler.removeCallbacksAndMessages(null);
            // Bind types 5 and 14 take the single-call EXT path; every other type takes the
            // ping-and-UDP path.
            if (getAContext().getBindDevType() == 5 || getAContext().getBindDevType() == 14) {
                handler.sendEmptyMessage(MSG_START_SEND_WIFI_CONFIG_EXT);
            } else {
                // 开始发送wifi配置
                handler.sendEmptyMessage(MSG_START_SEND_WIFI_CONFIG);
            }
            // Queued after the send message on the same handler, so the send always runs first; a
            // success path removes this message.
            handler.sendEmptyMessageDelayed(MSG_START_SEND_WIFI_CONFIG_OVER_TIME, SEND_CONFIG_TIME_OUT);
        }
    }

    /**
     * Copies only non-empty strings and a non-zero security value, so a later call cannot blank
     * out earlier values. For example, a first call with cid "A1" and a second with cid "" and
     * ssid "home" leaves cid "A1" and sets ssid to "home".
     */
    private void retainObject(MsgClientPost.ArrayObject object) {
        if (!TextUtils.isEmpty(object.alias)) {
            this.object.alias = object.alias;
        }
        if (!TextUtils.isEmpty(object.cid)) {
            this.object.cid = object.cid;
        }
        if (!TextUtils.isEmpty(object.ssid)) {
            this.object.ssid = object.ssid;
        }
        if (!TextUtils.isEmpty(object.pwd)) {
            this.object.pwd = object.pwd;
        }
        if (!TextUtils.isEmpty(object.frequency)) {
            this.object.frequency = object.frequency;
        }
        if (object.security != 0) {
            this.object.security = object.security;
        }
    }

    /**
     * Posted by onPong after a one-second delay; it acts only if the context's current state is
     * still a SetWifiState, and then stops listening for UDP, clears queued messages and reports
     * success with the kept object.
     */
    private Runnable mPendingStopRunnable = new Runnable() {
        @Override
        public void run() {
            AContext aContext = SetWifiState.this.getAContext();
            if (aContext != null) {
                HandlerThreadUtils.mHandler.removeCallbacks(this);
                IBindState currentState = aContext.getCurrentState();
                if (currentState instanceof SetWifiState) {
                    SLog.d("setWifiState: set wifi action completed");
                    ClientUDP.getInstance().removeIUdpListener(SetWifiState.this);
                    stopAction();
                    aContext.getActionListener().onDoAction(SetWifiState.this, SetWifiState.this.object);
                }
            }
        }
    };

    @Override
    public void stopAction() {
        SLog.d("SetWifiState stopAction");
        handler.removeMessages(MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
        // Drops every queued message, including pending send messages and the timeout, so no
        // failure is reported after a stop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER header, byte[] data) {
        // Only headers with message id 5 are parsed as a JFG_SET_WIFI_RSP, and only for the cid
        // being bound; answers from other devices are ignored.
        if (header.mMsgid == 5) {
            if (object == null || TextUtils.isEmpty(object.cid)) {
                return;
            }
            if (TextUtils.equals(object.cid, header.mCid)) {
                ClientUDP.JFG_SET_WIFI_RSP jfg_set_wifi_rsp = new ClientUDP.JFG_SET_WIFI_RSP(data);
                SLog.d("SetWifiState : setWifi Rsp: " + header.mCid + " " + jfg_set_wifi_rsp);
                setWifiRsp = true;
                HandlerThreadUtils.mHandler.postDelayed(mPendingStopRunnable, 1000);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // start  发送wifi
            case MSG_START_SEND_WIFI_CONFIG:
                String ssid = WifiUtils.getSSID(ContextUtils.getContext());
                SLog.i("发送wifi配置前，手机连接的ssid是: " + ssid);
                // A name with one of the first four prefixes must be longer than 6 characters; a
                // GREEN_VIDEO name needs no length check.
                if (ssid != null
                        && ((ssid.startsWith("AI-")
                        || ssid.startsWith("DOG-")
                        || ssid.startsWith("Canink-")
                        || ssid.startsWith(OEMConf.ME100))
                        && ssid.length() > 6
                        || ssid.startsWith(OEMConf.GREEN_VIDEO))
                ) {
                    // Takes the SSID's last 3 characters for GREEN_VIDEO and the last 6 otherwise,
                    // using reverse, cut and reverse back. For example, "DOG-123456" reverses to
                    // "654321-GOD", the first six are "654321", and reversing that gives "123456",
                    // which the cid must end with.
                    StringBuilder sb = new StringBuilder(ssid);
                    sb.reverse();
                    String str = ssid.startsWith(OEMConf.GREEN_VIDEO) ? sb.substring(0, 3) : sb.substring(0, 6);
                    sb.delete(0, sb.length());
                    sb.append(str).reverse();
                    // A mismatch only logs; the queued timeout later reports the failure.
                    if (object.cid.endsWith(sb.toString())) {
                        PingDevice pingDevice = new PingDevice(ssid, true);
                        pingDevice.setPingListener(new PingDevice.PingListener() {
                            @Override
                            public void onSuccess(BindUtils.DevicePortrait portrait) {
                                SLog.e("ping 得到的回复：" + portrait.toString());
                                // A reply without a cid is taken to be from the target device.
                                if (TextUtils.isEmpty(portrait.cid)) {
                                    portrait.cid = object.cid;
                                }
                                if (!TextUtils.equals(portrait.cid, object.cid)) {
                                    SLog.e("目标设备为：" + object.cid + " 当前回复的CID为：" + portrait.cid);
                                    return;
                                }
                                // Stores the device's address details in the shared ping info
                                // before the UDP send uses them.
                                getAContext().getCidPingInfo().jfgFPong = new ClientUDP.JFG_F_PONG((short) 0, portrait.cid, portrait.mac,
                                        portrait.version, portrait.ip, portrait.port);
                                object.mac = portrait.mac;
                                ClientUDP.getInstance().setCid(portrait.cid);
                                BindUtils.setupDevicesServer();
                                SLog.d("SetWifiState START_SEND_IMMEDIATELY "
                                        + getAContext().getCidPingInfo().jfgFPong);
                                sendWifi(object.cid);
                                handler.removeMessages(MSG_START_SEND_WIFI_CONFIG);
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                SLog.e("ping device error: " + errorCode);
                                // A failed ping cancels the timeout and reports failure at once,
                                // using the timeout code as the reason.
                                handler.removeMessages(MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                                getAContext().getActionListener().onActionFailed(SetWifiState.this, MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                            }
                        });
                        pingDevice.start();
                    } else {
                        SLog.d("目标设备为：" + object.cid + " 当前连接的wifi为：" + ssid);
                    }
                } else {
                    SLog.d("目标设备为：" + object.cid + " 当前连接的wifi为：" + ssid);
                    // The phone is not on a matching device network, so the step fails with code
                    // 5.
                    getAContext().getActionListener().onActionFailed(this, 5);
                }
                break;

            case MSG_START_SEND_WIFI_CONFIG_EXT:
               String ssid_ = WifiUtils.getSSID(ContextUtils.getContext());
                SLog.i("发送wifi配置前，手机连接的ssid是: " + ssid_);
                // The EXT path needs an SSID starting with TOSEE_ that the cid ends with in full.
                if (ssid_ != null && ssid_.startsWith("TOSEE_")) {
                    if (!object.cid.endsWith(ssid_)) {
                        SLog.d("目标设备为：" + object.cid + " 当前连接的wifi为：" + ssid_);
                    } else {
                        // The native call writes its JSON reply into this 128-byte buffer.
                        byte[] did = new byte[128];
                        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()) ;
                        String def = Locale.getDefault().toString().toLowerCase();
                        Log.e("IBindState", "handleMessage: " + def);
                        TOCOPlayer.DEV_LANG_TYPE langType;
                        // The locale string is lowercased first, so zh_CN matches here; zh_TW and
                        // zh_HK get traditional Chinese, and every other locale gets English.
                        if (def.contains("zh_cn")) {
                            langType = TOCOPlayer.DEV_LANG_TYPE.DEV_LANG_CN_SIM;
                        } else if (def.contains("zh_tw") || def.contains("zh_hk")) {
                                langType = TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_CN_TRAN;
                        } else {
                                langType = TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_EN;
                        }
                        int result = TOCOPlayerHelper.TOCO_SetWifiConfig(object.ssid,
                                  object.pwd,
                                "88888888",
                                PreferenceUtil.getBindingPhone(ContextUtils.getContext()),
                                timezone, langType, did);
                        Log.e("IBindState", "handleMessage TOCO_SetWifiConfig: " + result);
                        if (result == 0) {
                            // trim removes the trailing zero bytes of the unused buffer, because
                            // they decode to characters below the space character.
                            String dids = new String(did).trim();
                            JSONObject json_str = null;
                            try {
                                json_str = new JSONObject(dids);
                                // getString throws when sub_chan is absent, so a reply without it
                                // goes to the catch block even though the value is not used.
                                json_str.getString("sub_chan");
                                object.sn = json_str.getString("did");
                                ToseePushHelper.getInstance().clearDid(object.sn);
                                Log.e("IBindState", "handleMessage: " + dids);
                                handler.removeMessages(MSG_START_SEND_WIFI_CONFIG_EXT);
                                handler.removeMessages(MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                                getAContext().getActionListener().onDoAction(this, object);
                            } catch (JSONException e) {
                                // After a parse error only the trace is printed; the timeout stays
                                // queued and reports the failure later.
                                e.printStackTrace();
                            }
                        } else {
                            // A non-zero native result cancels the timeout and reports failure at
                            // once.
                            handler.removeMessages(MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                            getAContext().getActionListener().onActionFailed(this, MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                        }
                    }
                } else {
                    SLog.d("目标设备为：" + object.cid + " 当前连接的wifi为：" + ssid_);
                    getAContext().getActionListener().onActionFailed(this, 5);
                }
                break;

            case MSG_START_SEND_WIFI_CONFIG_OVER_TIME:
                // The identity check keeps a timeout from an abandoned run from failing whatever
                // state is current now.
                if (getAContext().getCurrentState() == this) {
                    stopAction();
                    getAContext().getActionListener().onActionFailed(this, MSG_START_SEND_WIFI_CONFIG_OVER_TIME);
                }
                break;

        }
        return true;
    }

    /**
     * Sends the credentials on its own thread and reports onDoAction on the main thread afterwards,
     * even when the loop ends by an exception, unless the device's answer already did (this state
     * is no longer current).
     */
    private void sendWifi(final String cid) {
        if (object == null) {
            getAContext().getActionListener().onActionFailed(this, MSG_FAILED_OBJECT_NULL);
            return;
        }
        // An empty ssid returns without a callback, which leaves the outcome to the timeout.
        if (TextUtils.isEmpty(object.ssid)) {
            SLog.d("ssid is null pwd is null");
            return;
        }
        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Send_UDP");
        new Thread() {
            @Override
            public void run() {
                try {
                    // keep sending until the phone leaves the device's wifi or the device has answered
                    do {
                        ClientUDP.getInstance().toSendWifi((short) object.security, object.ssid, object.pwd);
                        // For os 17 the sends are spaced 5000 ms apart, and 500 ms otherwise.
                        int os = (int) getAContext().getCache("key_os");
                        if (os == 17) {
                            sleep(5000);
                        } else {
                            sleep(500);
                        }

                        // With no cid the credentials are sent only once.
                        if (TextUtils.isEmpty(cid)) {
                            break;
                        }
                        String wifi = WifiUtils.getSSID(getAContext().getContext());
                        SLog.d("set wifi state 当前wifi :" + wifi);
                        // Uses the cid's last six characters, so "ABC123456" gives "123456"; a cid
                        // shorter than six characters throws here and the catch ends the loop.
                        String substring = cid.substring(cid.length() - 6);
                        if (TextUtils.isEmpty(wifi) || !wifi.contains(substring)
                                || (os == 17 && setWifiRsp)) {
                            break;
                        }
                    } while (true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getAContext().getCurrentState() == SetWifiState.this)
                            getAContext().getActionListener().onDoAction(SetWifiState.this, object);
                    }
                });
            }
        }.start();

    }

    /**
     * Returns the cached ssid, or fills it from a ScanResult stored under key_cache_scan_result;
     * it stays empty or null when neither is present.
     */
    public String getWifi() {
        if (TextUtils.isEmpty(ssid)) {
            Object obj = getAContext().getCache("key_cache_scan_result");
            if (obj != null && obj instanceof ScanResult) {
                ssid = ((ScanResult) obj).SSID;
            }
        }
        return ssid;
    }

}
