/*
 * Runs the binding step of adding a device: startAction picks a route from its parameters and the
 * device type, builds or merges the shared submit object, and sendParameters sends a bind request
 * over the websocket. A timeout on a private handler thread reports failure after 370 s unless a
 * success arrives first. Success comes from handleMsg (response id 1017 or 16201) or from a
 * DevicePropsManager listener that fires when the bound cid appears. onPong can resend the request
 * for the no-parameter route. startAction must run first, since it sets cidPingInfo and object,
 * which onPong and sendParameters read.
 */
package com.talririo.smartcall.bind;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.WifiUtils;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.msg.MsgClientPost;
import com.talririo.smartcall.entity.msg.req.ClientBindCidReq;
import com.talririo.smartcall.entity.msg.req.MIDClientSetCidAliasReq;
import com.talririo.smartcall.entity.msg.req.MsgBindCidReq;
import com.talririo.smartcall.entity.msg.rsp.BindingDevNewRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevRsp;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.ErrorCodeUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 发送绑定信息，包括配网后的发送绑定信息
 * use {@link #startAction(Object...)} start binding Model
 * use {@link #sendParameters(int)} to send the bind request
 */

public class BindingState extends ABindState implements Handler.Callback {
    private static final String TAG = "BindingState";
    /**
     * Status codes passed to the action listener and stored under the "key_binding" cache key;
     * MSG_DEVICE_BINDING marks a bind in progress, and the timeout path stores and reports
     * MSG_DEVICE_BIND_FAILED_OVER_TIME.
     */
    public static final int MSG_DEVICE_BINDING = -1;
    public static final int MSG_DEVICE_BINDING_CID_NOT_EXIST = 3;
    public static final int MSG_DEVICE_BIND_SUCCESSFULLY = 2;
    public static final int MSG_DEVICE_BIND_FAILED_OVER_TIME = 4;
    private static final int MSG_DEVICE_E_BINDING = 8;
    /**
     * Submit object shared by startAction, sendParameters, recoverPreWifi and getDeviceName; it
     * survives between startAction calls, so a later call merges into it instead of starting
     * fresh.
     */
    private MsgClientPost.ArrayObject object;
    /**
     * Refreshed on every startAction; the no-parameter route and onPong read its pong cid and mac,
     * so they assume startAction has run.
     */
    private AContext.CidPingInfo cidPingInfo;
    /**
     * Bound to the looper of its own "binding_thread", so the timeout and list-refresh messages
     * are handled off the main thread.
     */
    private Handler handler;
    public static final int REFEASH_HOME_DEVICE_LIST = 5;
    /**
     * 370000 ms is 370 s, about six minutes ten seconds, counted from the last time a route arms
     * the timeout.
     */
    public static final long BIND_TIME_OUT_DELAY = 370000L;
    private static final String BINDING_S = "bindSuccess";
    private static final String BINDING_F = "bindFailed";
    private static final String BINDING_R = "reBind";

    /**
     * Set only by the cloud-ID route and cleared nowhere here; it decides which response handleMsg
     * accepts: 1017 while false, 16201 while true.
     */
    private boolean isScanBinding = false;

    public BindingState() {
        HandlerThread handlerThread = new HandlerThread("binding_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Routes are tried in order: no parameters, then the QR route, then a String cloud ID, then
     * Integer 1 for a rebind, then the general route using the cached object.
     */
    @Override
    public void startAction(Object... params) {
        this.cidPingInfo = getAContext().getCidPingInfo();

        // No-parameter route: listens for UDP pongs so onPong can resend, builds the object from
        // the ping info and sends at once with rebind flag 0.
        if (params == null || params.length == 0) {
            SLog.d("BindingState err happened,may be binding 3g-dog");
            getAContext().getClientUdp().addIUdpListener(BindingState.this);
            getAContext().getActionListener().onActionStart(this);

            BindUtils.setupDevicesServer();

            getAContext().getClientUdp().toSendWifi((short) 0, "", "");
            object = new MsgClientPost.ArrayObject();
            object.cid = cidPingInfo.jfgPong.mCid;
            object.mac = cidPingInfo.jfgFPong.mac;
            // The alias is taken from the pong's cid, so sendParameters has a non-empty alias even
            // when the user gave none.
            object.alias = cidPingInfo.jfgFPong.mCid;
            // Cached so a later startAction call with parameters can merge from this object.
            getAContext().putCache("key_submit_object", object);
            sendParameters(0);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            return;
        }
        // Merge rule: each field of the current object keeps its value unless empty, in which case
        // the cached value is used; for example sn "" and cached sn "A1" gives sn "A1". Without a
        // current object the cached one is taken as is.
        Object obj = getAContext().getCache("key_submit_object");
        if (obj instanceof MsgClientPost.ArrayObject) {
            MsgClientPost.ArrayObject cache = (MsgClientPost.ArrayObject) obj;
            if (object != null) {
                //缺什么，补什么
                object.alias = TextUtils.isEmpty(object.alias) ? cache.alias : object.alias;
                object.cid = TextUtils.isEmpty(object.cid) ? cache.cid : object.cid;
                object.frequency = TextUtils.isEmpty(object.frequency) ? cache.frequency : object.frequency;
                object.mac = TextUtils.isEmpty(object.mac) ? cache.mac : object.mac;
                object.pwd = TextUtils.isEmpty(object.pwd) ? cache.pwd : object.pwd;
                object.sn = TextUtils.isEmpty(object.sn) ? cache.sn : object.sn;
                object.ssid = TextUtils.isEmpty(object.ssid) ? cache.ssid : object.ssid;
            } else
                object = cache;
        }
        DevType bindDevType = getAContext().getDevType();

        // The QR route is taken for a String with type id 5, or for type id 14 with QR bind set
        // whatever params[0] is; since this test comes first, a String for type id 5 never reaches
        // the cloud-ID route.
        if ((params[0] instanceof String && bindDevType.getTypeId() == 5) || (bindDevType.getTypeId() == 14 && bindDevType.isQRBind())) {
            //扫码绑定
            if (object == null) {
                object = new MsgClientPost.ArrayObject();
            }
            if (params[0] instanceof String) {
                object.cid = ((String) params[0]);
            }
            getAContext().getActionListener().onActionStart(this);
            getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
            // Clearing all pending messages drops any earlier timeout and refresh, so only the
            // newly armed timeout can report failure.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            String deviceName = PreferenceUtil.getBindingPhone(ContextUtils.getContext());
            // Runs on a pool thread; only when the wait call returns 0 does it pass the Wi-Fi
            // config and read the device reply.
            ThreadPoolUtils.execute(()-> {
                int ret = TOCOPlayer.TOOC_QRCode_WaitingForConnect(PreferenceUtil.getBindingPhone(ContextUtils.getContext()));
                if (ret == 0) {
                    // The native call fills this 1024-byte buffer; the trimmed text is parsed as
                    // JSON and its "did" field becomes the sn. If parsing fails or "did" is
                    // absent, the error is only logged, nothing is sent, and the earlier timeout
                    // still fires.
                    byte[] outData = new byte[1024];
                    TOCOPlayer.TOCO_QRCode_SetWifiConfig("88888888", deviceName,
                            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()), outData);
                    try {
                        String json = new String(outData).trim();
                        Log.e(TAG, "startAction: " + json);
                        JSONObject obj1 = new JSONObject(json);
                        object.sn = obj1.getString("did");
                        sendParameters(1);
                        // The timeout is re-armed after the send, so the 370 s count starts from
                        // the request rather than from the QR wait.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.e("tosee set qr wifi config error:" + e.getMessage());
                    }
                }
            });
            return;
        }

        // Cloud-ID route: stores the cid and arms the timeout but sends no request here; the
        // result is expected as a 16201 response in handleMsg.
        if (params[0] instanceof String) {
            //云ID绑定
            isScanBinding = true;
            getAContext().getActionListener().onActionStart(this);
            getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
            object = new MsgClientPost.ArrayObject();
            object.cid = ((String) params[0]);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            return;
        }
        // Rebind route: registers with the service so pushed responses reach handleMsg, then sends
        // with flag 1 using whatever the object holds after the merge.
        if (params[0] instanceof Integer && (int) params[0] == 1) {
            //重绑
            MyService.addObserver(BindingState.this);//主动接收推送
            getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
            sendParameters(1);
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            MtaManager.trackCustomEvent(getAContext().getContext(), BINDING_R);
            return;
        }

        // General route: needs an object from a previous call or the cache, fills a missing sn
        // from params[0] when that is a submit object, sends, watches for the device, then
        // restores the phone's previous Wi-Fi.
        if (object != null) {
            getAContext().getActionListener().onActionStart(this);
            getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
            object = ((MsgClientPost.ArrayObject) object);//类型转
            if (TextUtils.isEmpty(object.sn)) {
                if (params[0] instanceof MsgClientPost.ArrayObject) {
                    object.sn = ((MsgClientPost.ArrayObject) params[0]).sn;
                }
            }
            // Type id 5 sends with rebind flag 1; every other type sends with flag 0.
            if (bindDevType.getTypeId() == 5) {
                String bindCid = sendParameters(1);
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
                DevicePropsManager.getInstance().setDeviceListener(new DevicePropsManager.DeviceAddListener() {
                    @Override
                    public String getCid() {
                        return bindCid;
                    }

                    @Override
                    public void onFound() {
                        getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
                        stopAction();
                    }
                });
                recoverPreWifi();
                return;
            }
            String bindCid = sendParameters(0);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            DevicePropsManager.getInstance().setDeviceListener(new DevicePropsManager.DeviceAddListener() {
                @Override
                public String getCid() {
                    return bindCid;
                }

                @Override
                public void onFound() {
                    getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
                    stopAction();
                }
            });
            recoverPreWifi();
        } else {
            // With no object, only a log line is written: no start callback, no request and no
            // timeout.
            SLog.d("object is null");
        }
    }

    /**
     * 发送绑定请求
     */

    private String sendParameters(int is_rebind) {

        if (this.object == null) {
            SLog.e("发送配置的时候，object 对象为空？");
            return null;
        }
        String bindCid = object.cid;
        if (getAContext().getBindDevType() == 5 || getAContext().getBindDevType() == 14) {
            ClientBindCidReq clientBindCidReq = new ClientBindCidReq();
            clientBindCidReq.callee = bindCid;
            clientBindCidReq.rebind = is_rebind;
            clientBindCidReq.rebind = 1;
            clientBindCidReq.mac = object.mac;
            clientBindCidReq.vid =  object.mac;
            // mac is never sent as null; a missing mac becomes an empty string.
            if (clientBindCidReq.mac == null) {
                clientBindCidReq.mac = "";
            }
            // The random value combines the session with SystemClock.currentThreadTimeMillis,
            // which is the calling thread's CPU time in milliseconds, not wall-clock time.
            clientBindCidReq.random = AppConnector.getInstance().getSession() + SystemClock.currentThreadTimeMillis();
            clientBindCidReq.sn = object.sn;
            clientBindCidReq.vid = "0021";
            // The pid depends on the type id: 1663 for type 5 and 1665 for type 14.
            if (getAContext().getBindDevType() == 5) {
                clientBindCidReq.pid = 1663;
            } else if (getAContext().getBindDevType() == 14) {
                clientBindCidReq.pid = 1665;
            }
            MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Send_binding_msg");
            CacheUtil.saveObject(clientBindCidReq, CacheUtil.getADD_DEVICE_CACHE_NEW());
            MyApp.wsRequest(clientBindCidReq.toByte());
            SLog.i("BindingState send BindReq :" + clientBindCidReq + ",session:" + AppConnector.getInstance().getSession());
        } else {
            MsgBindCidReq req = new MsgBindCidReq(bindCid);
            // An empty cid returns null before anything is cached or sent.
            if (TextUtils.isEmpty(bindCid)) {
                SLog.e("bindCid is empty");
                return null;
            }
            req.cid = bindCid;
            req.is_rebind = is_rebind;
            // The device timezone ID from TimeZone.getDefault, such as "Europe/Berlin", is sent
            // with the request.
            req.timezone = TimeZone.getDefault().getID();
            // alias falls back to the cid, so a device with no alias "ab12" is named "ab12".
            req.alias = !TextUtils.isEmpty(object.alias) ? object.alias : bindCid;
            req.mac = object.mac;
            if (req.mac == null) {
                req.mac = "";
            }
            req.bindCode = AppConnector.getInstance().getSession() + SystemClock.currentThreadTimeMillis();
            MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Send_binding_msg");
            CacheUtil.saveObject(req, CacheUtil.getADD_DEVICE_CACHE());
            MyApp.wsRequest(req.toBytes());
            SLog.i("BindingState send BindReq :" + req);
        }
        // Reached by both request formats: when DevicePropsManager reports this cid, success is
        // reported and stopAction cancels the timeout.
        DevicePropsManager.getInstance().setDeviceListener(new DevicePropsManager.DeviceAddListener() {
            @Override
            public String getCid() {
                return bindCid;
            }

            @Override
            public void onFound() {
                getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
                stopAction();
            }
        });

        return bindCid;//返回cid 作为配网成功的findListener对比参数判断条件
    }

    /**
     * Reacts only to a pong with message id 5 whose cid matches the pong stored by startAction,
     * and resends the request with flag 0.
     */
    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER pHeader, byte[] data) {

        if (pHeader.mMsgid == 5) {
            if (TextUtils.equals(pHeader.mCid, cidPingInfo.jfgPong.mCid)) {
                //binding 3g-dog
                sendParameters(0);
            }
        }
    }

    /**
     * Success paths call this so the pending 370 s timeout cannot later report a failure after the
     * device was bound.
     */
    @Override
    public void stopAction() {
        handler.removeMessages(REFEASH_HOME_DEVICE_LIST);
        handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
    }

    /**
     * 还原之前的wifi
     */
    private void recoverPreWifi() {
        WifiUtils.recoveryWiFi(ContextUtils.getContext(), object.ssid, object.pwd, object.security);
    }

    /**
     * The timeout stores code 4 under "key_binding", cancels the pending messages and reports
     * failure with that code. Returning false lets the Handler's own handleMessage run as well, as
     * Handler.Callback specifies.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEVICE_BIND_FAILED_OVER_TIME:
                getAContext().putCache("key_binding", MSG_DEVICE_BIND_FAILED_OVER_TIME);
                stopAction();
                getAContext().getActionListener().onActionFailed(this, MSG_DEVICE_BIND_FAILED_OVER_TIME);
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindFailed");
                break;
            case REFEASH_HOME_DEVICE_LIST:
                DevicePropsManager.getInstance().refreshList();
                break;
        }
        return false;
    }

    /**
     * The message id is read only from a MsgpackMsg header; any other object leaves it 0 and
     * matches no branch, and a header with id 0 returns at once.
     */
    @Override
    public void handleMsg(int eventType, Object object) {

        int hmd = 0;
        if (object instanceof MsgpackMsg.MsgHeader) {
            int msgId = ((MsgpackMsg.MsgHeader) object).msgId;
            if (msgId == 0)
                return;
            hmd = msgId;
        }

        // A list refresh is posted before ret is checked, so the home list refreshes on success
        // and failure alike. On ret 0, storage credentials are renewed when a bucket is set, the
        // timeout is cancelled and success is reported.
        if (1017 == hmd && !isScanBinding) { //绑定结果
            BindingDevRsp bindingDevRsp = (BindingDevRsp) object;
            SLog.i("bind device state ret: " + bindingDevRsp.ret);
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            SLog.e("listener 接收到1017");
            if (bindingDevRsp.ret == 0) {
                //绑定成功 刷新oss
                if (OssHelper.currentBucket != null && !OssHelper.currentBucket.isEmpty()) {
                    OssHelper.initBucketAndGetSts(OssHelper.currentBucket);
                }
                if (isScanBinding)
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Sucess");
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindSuccess");
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                // The account from the response is cached for failure screens. ret 70 posts the
                // timeout message with no delay, so the failure arrives through handleMessage as
                // code 4; any other ret is passed straight to onActionFailed.
                getAContext().putCache("already_bind_accout", bindingDevRsp.account);
                if (bindingDevRsp.ret == 70) {
                    if (isScanBinding)
                        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindFailed");
                    handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, 0);
                } else {
                    if (isScanBinding)
                        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindFailed");
                    getAContext().getActionListener().onActionFailed(BindingState.this, bindingDevRsp.ret);
                }
            }
        } else if (16201 == hmd && isScanBinding) {
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            BindingDevNewRsp bindingDevRsp = (BindingDevNewRsp) object;
            SLog.i("bind device state ret: " + bindingDevRsp.ret);
            if (bindingDevRsp.ret == 0) {
                if (isScanBinding)
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Sucess");
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindSuccess");
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                if (isScanBinding)
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindFailed");
                getAContext().putCache("already_bind_accout", bindingDevRsp.account);
                ErrorCodeUtils.dealBindErrorCode(getAContext().getContext(), bindingDevRsp.ret, bindingDevRsp.account);
            }
        } else if (16201 == hmd && (getAContext().getBindDevType() == 5 || getAContext().getBindDevType() == 14)) {
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            BindingDevNewRsp bindingDevRsp = (BindingDevNewRsp) object;
            SLog.i("bind device state ret: " + bindingDevRsp.ret);
            if (bindingDevRsp.ret == 0) {
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindSuccess");
                Log.e(TAG, "handleMsg: device name:" + getDeviceName());
                MIDClientSetCidAliasReq req = new MIDClientSetCidAliasReq(bindingDevRsp.cid, getDeviceName());
                AppConnector.getInstance().checkSessionAndSendBytes(MsgPackUtils.packNoThrow(req));
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_bindFailed");
                getAContext().putCache("already_bind_accout", bindingDevRsp.account);
                ErrorCodeUtils.dealBindErrorCode(getAContext().getContext(), bindingDevRsp.ret, bindingDevRsp.account);
            }
        }
    }

    /**
     * Uses the alias, or the cid when the alias is empty; object must be set, as it is once any
     * route has built it.
     */
    private String getDeviceName() {
        if (!TextUtils.isEmpty(object.alias)) {
            return object.alias;
        }
        return object.cid;
    }

    private boolean isValidData(String value, String key, int version) {
        return TextUtils.equals(value, key) && (version == 1 || version == 3);
    }
}
