package com.talririo.smartcall.engine;

import com.lordario.SLog;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.RobotSyncCallBack;
import com.talririo.smartcall.listener.RequestCallback;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one registry of message observers. It listens to AppMsgManager (so it runs on the
 * main thread) and routes every notification:
 * <ul>
 * <li>reports of the native layer (version 3) go to the observers as handleMsg(report type, bytes);</li>
 * <li>decoded msgpack replies and pushes go to the observers as handleMsg(MSGPACK_MESSAGE, header);</li>
 * <li>DP replies go to DPManager.onDpCallBack, and the DP syncs 20210/20211 to the
 * RobotSyncCallBacks.</li>
 * </ul>
 */
public class CallbackManager implements AppMsgManager.MsgpackNotificationListener {

    private static final int MSGPACK_MESSAGE = CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal();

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
        AppMsgManager.getInstance().addListener(this);
    }

    public void addObserver(RequestCallback callback) {
        if (callback != null) {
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
        // Only a fully decoded message is handed out: observers cast it to the class of its id.
        if (notification.msgDecoded() && header instanceof MsgpackMsg.MsgHeader) {
            notifyObservers(MSGPACK_MESSAGE, header);
        }
    }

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
