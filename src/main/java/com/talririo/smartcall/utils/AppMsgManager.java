/*
 * Receives every message that the native layer reports through the JNI callback, wraps each one in
 * a notification object and delivers it to registered listeners on the main thread. Callback type
 * 4 is treated as msgpack: its message id is read, MsgTypeMap gives the header class, and the
 * bytes are unpacked into that header and wrapped in the matching notification subclass. Any other
 * type is passed on as a raw report without decoding. Every notification then goes through
 * MsgpackNotificationHelper.parseNotification and is posted to the main Looper, where listeners
 * are called in registration order. The singleton hooks into the JNI callback the first time
 * getInstance runs, while initAppMsgManager separately starts the session connector and watches
 * session status.
 */
package com.talririo.smartcall.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.engine.JniPlayCallbackManager;
import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.RspMsgHeader;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppMsgManager {
    private static final String TAG = "AppMsgManager";
    public static final int MSG_VERSION_1 = 1;
    public static final int MSG_VERSION_2 = 2;
    public static final int MSG_VERSION_3 = 3;
    /**
     * Callback type that marks msgpack-encoded data; every other type is routed as an undecoded
     * report.
     */
    private static final int MSGPACK_MESSAGE = 4;

    public static final int MSG_CODE_OK = 0;
    /**
     * Returned by msgCode of report and unknown notifications, so listeners can tell undecoded
     * messages apart from those carrying MSG_CODE_OK or a header's ret value.
     */
    public static final int MSG_CODE_UNKNOWN_MSG = 0xFF000001;

    /**
     * Created lazily by getInstance, and construction registers the JNI callback, so no messages
     * are delivered here before the first getInstance call.
     */
    private static AppMsgManager instance;

    public interface MsgpackNotificationListener {
        void handleMsgpackNotification(MsgpackNotification msgDecoder);
    }

    /**
     * Copy-on-write, so the dispatch loop iterates a snapshot: a listener may add or remove
     * listeners, itself included, while being notified, and the change takes effect from the next
     * message.
     */
    private CopyOnWriteArrayList<MsgpackNotificationListener> mNotificationListeners = new CopyOnWriteArrayList<>();


    /**
     * Field initializers, mMainHandler among them, run before this body, so the handler already
     * exists when the callback can first fire.
     */
    private AppMsgManager() {
        //注册jni回调接口,消息发送的响应,以及设备上报的消息,均由该接口回调
        JniPlayCallbackManager.getInstance().addJniPlayCallback(this::handleMsg);
    }

    /**
     * Runs on the thread that delivers the JNI callback; only type 4 is decoded, so for example a
     * type of 3 goes straight to handleReportMsg with its bytes untouched.
     */
    private void handleMsg(int type, byte[] data) {
        if (type == MSGPACK_MESSAGE) {
            handleMsgpackMsg(type, data);
        }else {
            handleReportMsg(type, data);
        }
    }

    /**
     * Double-checked lazy creation: the first call constructs the manager and with it registers
     * the native message callback.
     */
    public static AppMsgManager getInstance() {
        if (instance == null) {
            synchronized (AppMsgManager.class) {
                if (instance == null) {
                    instance = new AppMsgManager();
                }
            }
        }
        return instance;
    }

    public void addListener(MsgpackNotificationListener listener) {
        if (listener != null) {
            // A null listener and one already registered are both ignored, so each listener is
            // called at most once per message.
            mNotificationListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(MsgpackNotificationListener listener) {
        if (listener != null) {
            mNotificationListeners.remove(listener);
        }
    }

    /**
     * Bound to the main Looper, so listener callbacks run on the UI thread whatever thread
     * delivered the native message.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The JNI type becomes the notification's msgId: type 3, for example, gives a
     * ReportNotification with msgId() 3, msgCode() MSG_CODE_UNKNOWN_MSG and msgDecoded() false.
     */
    private void handleReportMsg(int type, byte[] data) {
        //使用该方法不用解开数据,由上层自行 【解开】,【异常处理】,【回调通知】
        sendMsgpackNotification(new ReportNotification(type, data));
    }

    /**
     * The branches are tested in order and the first header class assignable from the mapped class
     * wins; an id that MsgTypeMap does not know, or a class outside all four header families,
     * falls through to handleUnknownMsgpackRsp.
     */
    private void handleMsgpackMsg(int type, byte[] data) {
        int msgId = MsgPackUtils.readMsgId(data);
        Class<?> clazz = MsgTypeMap.getMsgType(msgId);
        if (clazz == null) {
            handleUnknownMsgpackRsp(type, data);
        } else if (BignumberRspMsgHeader.class.isAssignableFrom(clazz)) {
            handleBigNumberMsgpackRsp(MsgPackUtils.unpackNoThrow(data, BignumberRspMsgHeader.class), data);
        } else if (RspMsgHeader.class.isAssignableFrom(clazz)) {
            handleLegacyMsgpackRsp(MsgPackUtils.unpackNoThrow(data, RspMsgHeader.class), data);
        } else if (DP.MHeader.class.isAssignableFrom(clazz)) {
            handleDPHeaderRspMsgpackRsp(MsgPackUtils.unpackNoThrow(data, DP.MHeader.class), data);
        } else if (MsgpackMsg.MsgHeader.class.isAssignableFrom(clazz)) {
            handleMsgHeaderRspMsgpackRsp(MsgPackUtils.unpackNoThrow(data, MsgpackMsg.MsgHeader.class), data);
        } else {
            handleUnknownMsgpackRsp(type, data);
        }
    }

    /**
     * Tries a generic MsgHeader unpack. If that yields null, the type becomes the msgId, and since
     * this path is only reached with type 4, msgId() then returns 4; otherwise the header's own
     * msgId is used.
     */
    private void handleUnknownMsgpackRsp(int type, byte[] data) {
        MsgpackMsg.MsgHeader msgHeader = MsgPackUtils.unpackNoThrow(data, MsgpackMsg.MsgHeader.class);
        sendMsgpackNotification(msgHeader == null ? new UnknownMsgpackNotification(type, data) : new UnknownMsgpackNotification(data, msgHeader));
    }

    private void handleMsgHeaderRspMsgpackRsp(MsgpackMsg.MsgHeader msgHeader, byte[] data) {
        sendMsgpackNotification(new MsgHeaderMsgpackNotification(data, msgHeader));
    }

    private void handleDPHeaderRspMsgpackRsp(DP.MHeader mHeader, byte[] data) {
        sendMsgpackNotification(new DpHeaderMsgpackNotification(data, mHeader));
    }

    private void handleBigNumberMsgpackRsp(BignumberRspMsgHeader bigNumberMsgHeader, byte[] data) {
        sendMsgpackNotification(new BigNumberMsgpackNotification(data, bigNumberMsgHeader));
    }

    private void handleLegacyMsgpackRsp(RspMsgHeader msgHeader, byte[] data) {
        sendMsgpackNotification(new LegacyMsgpackNotification(data, msgHeader));
    }

    /**
     * 注册会话连接监听
     */
    public void initAppMsgManager() {
        //先初始化连接管理器
        AppConnector.getInstance().initSessionConnector();
        //注册会话监听
        AppConnector.getInstance().addSessionListener((account, available, reason, desc) -> onSessionStatusChanged(account, available, reason, desc));
    }

    /**
     * Only logs the change; nothing here reconnects or notifies the message listeners.
     */
    private void onSessionStatusChanged(String session, boolean available, int reason, String desc) {
        Log.i(TAG, "onSessionStatusChanged: session is:" + session + ",available:" + available + ",reason:" + reason + ",desc:" + desc);
    }

    /**
     * The helper runs on the caller's thread before posting, so only the listener calls move to
     * the main thread. Every listener gets the same parsed object, and an exception from one is
     * printed without stopping the rest.
     */
    private void sendMsgpackNotification(MsgpackNotification msgDecoder) {
        MsgpackNotification parsedNotification = MsgpackNotificationHelper.parseNotification(msgDecoder);
        mMainHandler.post(() -> {
            for (MsgpackNotificationListener listener : mNotificationListeners) {
                try {
                    listener.handleMsgpackNotification(parsedNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the header or payload in mNotification; a subclass that does not override them gets
     * code 0, id 0 and empty from and to.
     */
    public static abstract class AppNotification<T> {

        protected T mNotification;

        public AppNotification(T notification) {
            mNotification = notification;
        }

        /**
         * The decoded payload, typed by the caller that knows its message id.
         */
        @SuppressWarnings("unchecked")
        public <R> R getNotification() {
            // Because the cast is unchecked, a wrong type choice fails with ClassCastException
            // where the caller assigns the result, not inside this method.
            return (R) mNotification;
        }

        public abstract int msgVersion();

        public int msgCode() {
            // 0 equals MSG_CODE_OK, so a subclass that does not override this reports success.
            return 0;
        }

        public String msgFrom() {
            return "";
        }

        public int msgId() {
            return 0;
        }


        public String msgTo() {
            return "";
        }

    }

    /**
     * Wraps a non-msgpack native message without decoding it; msgVersion 3 lets listeners tell it
     * apart from the version 1 and 2 msgpack kinds.
     */
    private static class ReportNotification extends MsgpackNotification {
        private int mMsgId;

        ReportNotification(int msgId, byte[] msgpackBytes) {
            super(msgpackBytes, null);
            mMsgId = msgId;
        }

        ReportNotification(byte[] msgpackBytes, MsgpackMsg.MsgHeader msgHeader) {
            super(msgpackBytes, msgHeader);
            mMsgId = msgHeader.msgId;
        }

        @Override
        public int msgId() {
            return mMsgId;
        }

        @Override
        public int msgCode() {
            return MSG_CODE_UNKNOWN_MSG;
        }

        @Override
        public boolean msgDecoded() {
            return false;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_3;
        }

        /**
         * Empty override, so later calls can neither attach a header nor set the decoded flag, and
         * the raw bytes remain the only payload.
         */
        @Override
        void setNotification(Object header, boolean decoded) {
        }
    }

    /**
     * Keeps the original bytes alongside the unpacked header so a listener can decode the full
     * message body itself; mDecoded starts false and only setNotification changes it.
     */
    public static abstract class MsgpackNotification<T> extends AppNotification<T> {
        protected boolean mDecoded = false;
        protected byte[] mMsgpackBytes;
        protected String mDescription;

        MsgpackNotification(byte[] msgpackBytes, T header) {
            super(header);
            mMsgpackBytes = msgpackBytes;
            this.mNotification = header;
        }

        public boolean msgDecoded() {
            return mDecoded;
        }

        /**
         * Replaces the payload and the decoded flag together.
         */
        void setNotification(T header, boolean decoded) {
            mNotification = header;
            mDecoded = decoded;
        }

        public byte[] msgBytes() {
            return mMsgpackBytes;
        }

        @Override
        public String toString() {
            // Prints only the decoded flag and description, not the bytes or payload.
            return "MsgpackNotification{" +
                    "mDecoded=" + mDecoded +
                    ", mDescription='" + mDescription + '\'' +
                    '}';
        }

        public void setDescription(String msg) {
            mDescription = msg;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Whichever constructor builds it, msgCode is always MSG_CODE_UNKNOWN_MSG and msgDecoded
     * always false.
     */
    private static class UnknownMsgpackNotification extends MsgpackNotification {
        private int mMsgId;

        /**
         * Used when not even a MsgHeader could be unpacked; the payload stays null, so
         * getNotification returns null.
         */
        UnknownMsgpackNotification(int msgId, byte[] msgpackBytes) {
            super(msgpackBytes, null);
            mMsgId = msgId;
        }

        UnknownMsgpackNotification(byte[] msgpackBytes, MsgpackMsg.MsgHeader msgHeader) {
            super(msgpackBytes, msgHeader);
            mMsgId = msgHeader.msgId;
        }

        @Override
        public int msgId() {
            return mMsgId;
        }

        @Override
        public int msgCode() {
            return MSG_CODE_UNKNOWN_MSG;
        }

        @Override
        public boolean msgDecoded() {
            return false;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_2;
        }

        /**
         * Ignores later updates, so this notification stays undecoded.
         */
        @Override
        void setNotification(Object header, boolean decoded) {
        }
    }

    /**
     * Wraps headers of the generic MsgHeader family, with the code fixed at MSG_CODE_OK and the
     * version at 1.
     */
    private static class MsgHeaderMsgpackNotification extends MsgpackNotification<MsgpackMsg.MsgHeader> {

        MsgHeaderMsgpackNotification(byte[] msgpackBytes, MsgpackMsg.MsgHeader header) {
            super(msgpackBytes, header);
        }

        @Override
        public int msgId() {
            return mNotification.msgId;
        }

        /**
         * The sender is taken from the header's callee field, while msgTo below falls back to
         * caller.
         */
        @Override
        public String msgFrom() {
            return mNotification.callee;
        }

        @Override
        public String msgTo() {
            //消息带有cid时优先返回cid
            return mNotification instanceof MsgTypeMap.CidAware ? ((MsgTypeMap.CidAware) mNotification).cid() : mNotification.caller;
        }

        @Override
        public int msgCode() {
            return MSG_CODE_OK;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_1;
        }
    }

    /**
     * DP headers keep their id in mId rather than msgId; the code is fixed at MSG_CODE_OK and the
     * version is 2.
     */
    private static class DpHeaderMsgpackNotification extends MsgpackNotification<DP.MHeader> {
        DpHeaderMsgpackNotification(byte[] msgpackBytes, DP.MHeader header) {
            super(msgpackBytes, header);
        }

        @Override
        public String msgFrom() {
            return mNotification.callee;
        }

        @Override
        public String msgTo() {
            //消息带有cid时优先返回cid
            return mNotification instanceof MsgTypeMap.CidAware ? ((MsgTypeMap.CidAware) mNotification).cid() : mNotification.caller;
        }

        @Override
        public int msgId() {
            return mNotification.mId;
        }

        @Override
        public int msgCode() {
            return MSG_CODE_OK;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_2;
        }
    }

    /**
     * msgCode returns the header's ret value, so a non-zero result reaches listeners unchanged;
     * version 2.
     */
    private static class BigNumberMsgpackNotification extends MsgpackNotification<BignumberRspMsgHeader> {

        BigNumberMsgpackNotification(byte[] msgpackBytes, BignumberRspMsgHeader header) {
            super(msgpackBytes, header);
        }

        @Override
        public int msgCode() {
            return mNotification.ret;
        }

        @Override
        public int msgId() {
            return mNotification.msgId;
        }

        @Override
        public String msgFrom() {
            return mNotification.callee;
        }

        @Override
        public String msgTo() {
            //消息带有cid时优先返回cid
            return mNotification instanceof MsgTypeMap.CidAware ? ((MsgTypeMap.CidAware) mNotification).cid() : mNotification.caller;
        }

        @Override
        public void setDescription(String msg) {
            // The description is written into the header's msg field too.
            super.setDescription(msg);
            mNotification.msg = msg;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_2;
        }
    }

    /**
     * Offers the same accessors as the big-number wrapper, but over RspMsgHeader and reporting
     * version 1.
     */
    private static class LegacyMsgpackNotification extends MsgpackNotification<RspMsgHeader> {

        LegacyMsgpackNotification(byte[] msgpackBytes, RspMsgHeader header) {
            super(msgpackBytes, header);
        }

        @Override
        public int msgCode() {
            return mNotification.ret;
        }

        @Override
        public int msgId() {
            return mNotification.msgId;
        }

        @Override
        public String msgFrom() {
            return mNotification.callee;
        }

        @Override
        public String msgTo() {
            //消息带有cid时优先返回cid
            return mNotification instanceof MsgTypeMap.CidAware ? ((MsgTypeMap.CidAware) mNotification).cid() : mNotification.caller;
        }

        @Override
        public void setDescription(String msg) {
            // As in the big-number case, the text goes to the header too.
            super.setDescription(msg);
            mNotification.msg = msg;
        }

        @Override
        public int msgVersion() {
            return MSG_VERSION_1;
        }
    }
}
