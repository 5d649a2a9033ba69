/*
 * Fans incoming app messages out to registered observers after doing its own side work.
 * AppMsgManager calls handleMsgpackNotification once initCallbackManager has registered this
 * singleton. A native report goes straight to the RequestCallbacks. For a msgpack message it feeds
 * DP data to DPManager and the RobotSyncCallBacks, re-decodes and stores gyro configs, then passes
 * decoded headers on. Both observer lists are copy-on-write, so a callback may add or remove
 * observers while a notification is being delivered.
 */
package com.talririo.smartcall.engine;

import android.text.TextUtils;

import com.lordario.SLog;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.RobotSyncCallBack;
import com.talririo.smartcall.entity.msg.PlayerMsgpackMsg;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspRound;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspTly;
import com.talririo.smartcall.listener.RequestCallback;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.PreferenceUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one registry of message observers. It listens to AppMsgManager (so it runs on the
 * main thread) and routes every notification:
 * <ul>
 * <li>reports of the native layer (version 3) go to the observers as handleMsg(report type, bytes);</li>
 * <li>decoded msgpack replies and pushes go to the observers as handleMsg(MSGPACK_MESSAGE, header);</li>
 * <li>DP replies go to DPManager.onDpCallBack, and the DP syncs 20210/20211 to the
 * RobotSyncCallBacks.</li>
 * <li>a panorama camera's gyro config (1117) is saved to the preferences first.</li>
 * </ul>
 */
public class CallbackManager implements AppMsgManager.MsgpackNotificationListener {

    /**
     * The type that observers receive along with a decoded msgpack header: the enum constant's
     * ordinal, not a message id.
     */
    private static final int MSGPACK_MESSAGE = CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal();

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile CallbackManager sInstance;

    private final CopyOnWriteArrayList<RequestCallback> mObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<RobotSyncCallBack> mDPObservers = new CopyOnWriteArrayList<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (sInstance == null) {
            synchronized (CallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new CallbackManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the routing; AppMsgManager keeps one registration per listener, so a second call
     * changes nothing.
     */
    public void initCallbackManager() {
        // Must run before observers can get anything; until then no notification reaches either
        // list.
        AppMsgManager.getInstance().addListener(this);
    }

    public void addObserver(RequestCallback callback) {
        if (callback != null) {
            // addIfAbsent keeps one entry per callback, so registering twice still delivers each
            // message once.
            mObservers.addIfAbsent(callback);
        }
    }

    public void delObserver(RequestCallback callback) {
        mObservers.remove(callback);
    }

    public void addDPObserver(RobotSyncCallBack callBack) {
        if (callBack != null) {
            mDPObservers.addIfAbsent(callBack);
        }
    }

    public void removeDPObserver(RobotSyncCallBack callBack) {
        mDPObservers.remove(callBack);
    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        if (notification == null) {
            return;
        }
        int msgId = notification.msgId();
        if (notification.msgVersion() == AppMsgManager.MSG_VERSION_3) {
            // A report of the native layer: its msgId is the report type, the bytes its text.
            notifyObservers(msgId, notification.msgBytes());
            return;
        }
        // a device's own DP reports (20210/20211) reach the DP callbacks too (RockerController's end stop)
        boolean sync = msgId == 20210 || msgId == 20211;
        if (sync || MsgpackNotificationHelper.isDpMessage(notification)) {
            DPManager.get().onDpCallBack(notification.msgBytes());
        }
        if (sync) {
            for (RobotSyncCallBack callBack : mDPObservers) {
                try {
                    callBack.onSyncData(msgId, notification.msgBytes());
                } catch (Exception e) {
                    SLog.e(e, "onSyncData " + msgId);
                }
            }
        }
        Object header = notification.getNotification();
        // the class of a gyro config reply (1117) follows its key, which the app's msgpack decoder reads
        if (msgId == 1117 && notification.msgDecoded()) {
            MsgpackMsg.MsgHeader typed = PlayerMsgpackMsg.getInstance().fromBytes(notification.msgBytes());
            // If the re-decode yields null, the header carried by the notification is kept.
            header = typed != null ? typed : header;
        }
        // a panorama camera's mount mode and lens circle are kept for the screens that read them
        if (header instanceof MsgDevGYROCfgRspTly && !TextUtils.isEmpty(((MsgDevGYROCfgRspTly) header).value)
                && TextUtils.isDigitsOnly(((MsgDevGYROCfgRspTly) header).value)) {
            MsgDevGYROCfgRspTly tly = (MsgDevGYROCfgRspTly) header;
            // The digit check keeps parseInt away from an empty or signed value; e.g. value "2"
            // stores mode 2 for the caller's device.
            PreferenceUtil.setPerspectiveMode(ContextUtils.getContext(), tly.caller, Integer.parseInt(tly.value));
        } else if (header instanceof MsgDevGYROCfgRspRound) {
            MsgDevGYROCfgRspRound round = (MsgDevGYROCfgRspRound) header;
            PreferenceUtil.setRoundConfig(ContextUtils.getContext(), round.caller, round.value);
        }
        // Only a fully decoded message is handed out: observers cast it to the class of its id.
        if (notification.msgDecoded() && header instanceof MsgpackMsg.MsgHeader) {
            notifyObservers(MSGPACK_MESSAGE, header);
        }
    }

    /**
     * Each observer's exception is caught and logged, so one failing observer does not stop
     * delivery to the others.
     */
    private void notifyObservers(int msgType, Object data) {
        for (RequestCallback callback : mObservers) {
            try {
                callback.handleMsg(msgType, data);
            } catch (Exception e) {
                SLog.e(e, "handleMsg " + msgType + " in " + callback);
            }
        }
    }
}
