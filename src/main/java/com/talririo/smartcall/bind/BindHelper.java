/*
 * Process-wide singleton that sends a device bind request and reports the outcome to registered
 * observers. bind fills or creates the current BindContext, sends a request through AppConnector
 * and arms a main-thread timeout. Replies arrive later through the AppMsgManager listener
 * registered in the constructor, which turns them into success or error callbacks. Replies and the
 * timeout are ignored while no BindContext is held, and a context stays until releaseBindContext
 * clears it.
 */
package com.talririo.smartcall.bind;

import com.talririo.smartcall.activity.add.CameraSeries;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.entity.msg.req.ClientBindCidReq;
import com.talririo.smartcall.entity.msg.req.MsgBindCidReq;
import com.talririo.smartcall.entity.msg.rsp.BindingDevNewRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevRsp;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.OEMConf;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 绑定入口：小号绑定、大号绑定
 * {@link DevType}
 */
public class BindHelper {
    private static final String TAG = "BindHelper";
    private static BindHelper sInstance;
    private BindContext mBindContext;
    /**
     * Copy-on-write list: notifications iterate over a snapshot, so an observer can add or remove
     * observers from inside a callback without disturbing the loop.
     */
    private CopyOnWriteArrayList<BindObserver> mBindObservers = new CopyOnWriteArrayList<>();
    private String mCid;
    private long mBindStartTime;
    private Runnable bindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy of this runnable so that the timeout is reported once.
            HandlerThreadUtils.mMainThreadHandler.removeCallbacks(bindTimeoutRunnable);
            // The timeout is reported only if a BindContext is still held, so calling
            // releaseBindContext before it fires silences it.
            if (isBinding()) {
                notifyBindTimeout();
            }
        }
    };

    private BindHelper() {
        // Both listeners are registered once, when the singleton is built, and this class never
        // removes them.
        AppMsgManager.getInstance().addListener(this::handleMsgpackNotification);
        AppConnector.getInstance().addSessionListener(this::onSessionStatusChanged);
    }

    public static BindHelper getInstance() {
        // Double-checked lazy creation: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (BindHelper.class) {
                if (sInstance == null) {
                    sInstance = new BindHelper();
                }
            }
        }
        return sInstance;
    }

    public BindContext getBindContext(DevType devType) {
        // Returns the existing context if one is held and ignores devType, so the argument matters
        // only for the first call after a release.
        if (mBindContext == null) {
            mBindContext = new BindContext(devType);
        }
        return mBindContext;
    }

    public void releaseBindContext() {
        mBindContext = null;
    }

    public void bind() {

    }

    public void bind(String cid, int os, boolean isRebind, String timezone, String alias, String mac, String random, String sn) {
        ensureBindContextBeforeBind(cid, os, isRebind, timezone, alias, mac, random, sn);
        if (shouldUseBigBind(mBindContext)) {
            bigNumberBind(cid, os, isRebind, mac, random, sn);
        } else {
            smallNumberBind(cid, isRebind, timezone, alias, mac, random);
        }
        // Re-arming cancels any pending timeout first, so repeated bind calls restart the 370000
        // ms (6 min 10 s) window instead of stacking timeouts.
        HandlerThreadUtils.mMainThreadHandler.removeCallbacks(bindTimeoutRunnable);
        HandlerThreadUtils.mMainThreadHandler.postDelayed(bindTimeoutRunnable, 370000L);
    }

    public void unbind() {

    }

    private boolean shouldUseBigBind(BindContext bindContext) {
        return false;
    }

    private DevType getDevTypeByOs(int os) {
        CameraSeries cameraSeries = new CameraSeries();
        return cameraSeries.getDevTypeByIndex(4);
    }

    private void ensureBindContextBeforeBind(String cid, int os, boolean isRebind, String timezone, String alias, String mac, String random, String sn) {
        // An active context is reused and overwritten field by field, keeping its devType;
        // otherwise a new one is built from getDevTypeByOs(os).
        if (isBinding()) {
            mBindContext.os = os;
            mBindContext.cid = cid;
            mBindContext.rebind = isRebind;
            mBindContext.timezone = timezone;
            mBindContext.alias = alias;
            mBindContext.mac = mac;
            mBindContext.random = random;
            mBindContext.sn = sn;
        } else {
            mBindContext = new BindContext(getDevTypeByOs(os));
            mBindContext.os = os;
            mBindContext.cid = cid;
            mBindContext.rebind = isRebind;
            mBindContext.timezone = timezone;
            mBindContext.alias = alias;
            mBindContext.mac = mac;
            mBindContext.random = random;
            mBindContext.sn = sn;
        }
    }

    private boolean isBinding() {
        return mBindContext != null;
    }

    private void bigNumberBind(String cid, int os, boolean isRebind, String mac, String random, String sn) {
        // The rebind flag is sent as 1 or 0, and the vid comes from OEMConf rather than from the
        // caller.
        ClientBindCidReq req = new ClientBindCidReq(mac, random, isRebind ? 1 : 0, OEMConf.getVid(), os, sn);
        AppConnector.getInstance().checkSessionAndSendBytes(req.toByte());
    }

    private void smallNumberBind(String cid, boolean isRebind, String timezone, String alias, String mac, String random) {
        // Uses the same 1 or 0 encoding of rebind; cid, timezone and alias go into this request,
        // while os and sn are not sent.
        MsgBindCidReq msgBindCidReq = new MsgBindCidReq(cid, isRebind ? 1 : 0, timezone, alias, mac, random);
        AppConnector.getInstance().checkSessionAndSendBytes(msgBindCidReq.toBytes());
    }

    public void addBindObserver(BindObserver observer) {
        mBindObservers.addIfAbsent(observer);
    }

    public void removeBindObserver(BindObserver observer) {
        mBindObservers.remove(observer);
    }

    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification msgpackNotification) {
        // Replies that arrive while no bind is in progress are dropped, which also keeps
        // mBindContext non-null for notifyBindError.
        if (!isBinding()) {
            return;
        }
        int msgId = msgpackNotification.msgId();
        boolean safe = MsgpackNotificationHelper.isSafe(msgpackNotification);
        // Both reply ids follow one pattern: when MsgpackNotificationHelper.isSafe fails, the
        // reply becomes onBindError with its code and description; otherwise the payload is cast
        // to that id's response type.
        if (msgId == 1017) {
            if (!safe) {
                notifyBindError(msgpackNotification.msgCode(), msgpackNotification.getDescription());
                return;
            }
            BindingDevRsp bindingDevRsp = (BindingDevRsp) msgpackNotification.getNotification();
            // This response type carries no vid or sn, so empty strings are passed in their place.
            notifyBindSuccessful(bindingDevRsp.account, bindingDevRsp.cid, "", "");
        } else if (msgId == 16201) {
            if (!safe) {
                notifyBindError(msgpackNotification.msgCode(), msgpackNotification.getDescription());
                return;
            }
            BindingDevNewRsp bindingDevNewRsp = (BindingDevNewRsp) msgpackNotification.getNotification();
            notifyBindSuccessful(bindingDevNewRsp.account, bindingDevNewRsp.cid, bindingDevNewRsp.vid, bindingDevNewRsp.sn);
        }
    }

    private void notifyBindError(int code, String description) {
        for (BindObserver bindObserver : mBindObservers) {
            // The cid reported is the one stored in the bind context, not one taken from the
            // reply.
            bindObserver.onBindError(mBindContext.cid, code, description);
        }
    }

    private void notifyBindSuccessful(String account, String cid, String vid, String sn) {
        for (BindObserver bindObserver : mBindObservers) {
            bindObserver.onBindSuccessful(account, cid, vid, sn);
        }
    }

    private void notifyBindTimeout() {
        for (BindObserver bindObserver : mBindObservers) {
            bindObserver.onBindTimeout();
        }
    }

    private void onSessionStatusChanged(String host, boolean isOnline, int flag, String state) {
        if (isBinding()) {

        }
    }

    /**
     * Mutable holder for the parameters of the bind in progress; each bind call overwrites every
     * field except devType.
     */
    public static class BindContext {
        public DevType devType;
        public String cid;
        public String mac;
        public String random;
        public String timezone;
        public String alias;
        public String sn;
        public boolean rebind;
        public int os;

        public BindContext(DevType devType) {
            this.devType = devType;
        }
    }

    public interface BindObserver {
        void onBindError(String cid, int code, String description);

        void onBindSuccessful(String account, String cid, String vid, String sn);

        void onBindTimeout();
    }
}
