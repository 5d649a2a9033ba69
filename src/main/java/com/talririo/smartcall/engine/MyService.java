/*
 * Runs as a sticky service whose statics expose login and server state, the saved pre-hotspot
 * Wi-Fi and CallbackManager observer registration. A bound screen asks for a deactivation through
 * the WebSupport binder, which records the reply id it expects in mAwaitedReplies and sends the
 * request with MyApp.wsRequest. mReplyObserver, registered in onCreate and removed in onDestroy,
 * takes a matching id from CallbackManager's msgpack messages and passes its ret and token to
 * SupportService.onMessageBack.
 */
package com.talririo.smartcall.engine;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.IBinder;

import com.lordario.SLog;
import com.talririo.jiafeigou.WebSupport;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.activity.SmartCall;
import com.talririo.smartcall.activity.websupport.SupportService;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.req.DeactivateAccountReq;
import com.talririo.smartcall.entity.msg.req.DeactivateCodeReq;
import com.talririo.smartcall.entity.msg.rsp.DeactivateCodeRsp;
import com.talririo.smartcall.listener.RequestCallback;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's long-running service. Its statics are the session state and the observer registry
 * (shared with CallbackManager) for code that is not an activity; bound, it offers WebSupport,
 * through which the deactivation screens send their requests and get the answers back via
 * SupportService's callbacks.
 */
public class MyService extends Service {

    /**
     * Compared with msgType in handleMsg.
     */
    private static final int MSGPACK_MESSAGE = CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal();
    /**
     * Each reply id is its request id plus one; setRequestByMain records the reply id it then
     * waits for.
     */
    private static final int REQ_DEACTIVATE_ACCOUNT = 16014;
    private static final int RSP_DEACTIVATE_ACCOUNT = 16015;
    private static final int REQ_DEACTIVATE_CODE = 16016;
    private static final int RSP_DEACTIVATE_CODE = 16017;

    /** Counter shown in the alarm notifications' titles. */
    public static int mNum = 0;

    /** The Wi-Fi the phone was on before it joined a camera's hotspot. */
    private static WifiInfo sConnectNet;

    /** Reply ids of requests sent through WebSupport and not answered yet (main thread only). */
    private final Set<Integer> mAwaitedReplies = new HashSet<>();

    public static void addObserver(RequestCallback callback) {
        CallbackManager.getInstance().addObserver(callback);
    }

    public static void delObserver(RequestCallback callback) {
        CallbackManager.getInstance().delObserver(callback);
    }

    public static boolean getIsLogin() {
        return AppConnector.getInstance().isSessionAvailable();
    }

    public static boolean getIsConnectServer() {
        return AppConnector.getInstance().isServerConnected();
    }

    public static void setConectctNet(WifiInfo wifiInfo) {
        sConnectNet = wifiInfo;
    }

    public static WifiInfo getConectctNet() {
        return sConnectNet;
    }

    private final RequestCallback mReplyObserver = new RequestCallback() {
        @Override
        public void handleMsg(int msgType, Object data) {
            // Other message kinds and payloads that are not msgpack headers are ignored.
            if (msgType != MSGPACK_MESSAGE || !(data instanceof MsgpackMsg.MsgHeader)) {
                return;
            }
            // Set.remove both checks and consumes the id, so a duplicate reply, or the second
            // answer when two equal requests were in flight, is dropped.
            MsgpackMsg.MsgHeader header = (MsgpackMsg.MsgHeader) data;
            // Only answers to this service's own requests go back to the bound screens.
            if (!mAwaitedReplies.remove(header.msgId)) {
                return;
            }
            // Headers without a ret field pass 0, and replies other than DeactivateCodeRsp pass an
            // empty token.
            int ret = header instanceof BignumberRspMsgHeader ? ((BignumberRspMsgHeader) header).ret : 0;
            String token = header instanceof DeactivateCodeRsp ? ((DeactivateCodeRsp) header).token : "";
            SLog.i("MyService reply " + header.msgId + " ret:" + ret);
            SupportService.onMessageBack(header.msgId, ret, token);
        }
    };

    private final WebSupport.Stub mBinder = new WebSupport.Stub() {
        @Override
        public boolean isOtherLoginType() {
            return PreferenceUtil.getIsOtherLoginType(MyService.this);
        }

        @Override
        public boolean hasDevice() {
            return !DevicePropsManager.getInstance().getCidDataMap().isEmpty();
        }

        @Override
        public void setRequestByMain(int msgId) {
            // The reply id is recorded before sending so the observer accepts the answer whenever
            // it comes; unknown ids are only logged and nothing is sent.
            if (msgId == REQ_DEACTIVATE_CODE) {
                mAwaitedReplies.add(RSP_DEACTIVATE_CODE);
                MyApp.wsRequest(new DeactivateCodeReq(MyService.this).toBytes());
            } else if (msgId == REQ_DEACTIVATE_ACCOUNT) {
                // Third-party accounts are deactivated without a code, so there is no token.
                mAwaitedReplies.add(RSP_DEACTIVATE_ACCOUNT);
                MyApp.wsRequest(new DeactivateAccountReq("").toBytes());
            } else {
                SLog.e("MyService: unknown request " + msgId);
            }
        }

        @Override
        public void logoutConfirm() {
            // Logs out, then starts SmartCall; NEW_TASK is required when an activity is started
            // from a Service, CLEAR_TASK drops the old stack, and any other activities still
            // listed are finished.
            MyApp.logout(MyService.this);
            Intent intent = new Intent(MyService.this, SmartCall.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AppManager.getAppManager().finishAllOtherActivity(SmartCall.class);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole life, so replies are caught even while no screen is
        // bound.
        CallbackManager.getInstance().addObserver(mReplyObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it; the intent is never read, so a null
        // one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistered so CallbackManager stops calling into the destroyed service.
        CallbackManager.getInstance().delObserver(mReplyObserver);
        super.onDestroy();
    }
}
