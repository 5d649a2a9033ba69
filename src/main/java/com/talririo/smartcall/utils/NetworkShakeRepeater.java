/*
 * Keeps outgoing requests that must be resent until answered. Each ShakeRepeater pairs raw bytes
 * with a Checker. After initShakeRepeater registers this singleton, every notification is offered
 * to every repeater and satisfied ones are dropped. Each time the session becomes available, those
 * still pending are sent again through AppConnector. addShakeRepeater only queues and sends
 * nothing itself.
 */
package com.talririo.smartcall.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkShakeRepeater implements AppConnector.SessionChangedListener,
        AppMsgManager.MsgpackNotificationListener {
    private static NetworkShakeRepeater sInstance;

    private CopyOnWriteArrayList<ShakeRepeater> mShakeRepeaters = new CopyOnWriteArrayList<>();

    public static NetworkShakeRepeater getInstance() {
        if (sInstance == null) {
            synchronized (NetworkShakeRepeater.class) {
                if (sInstance == null) {
                    sInstance = new NetworkShakeRepeater();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before repeaters can be resent or retired; until then no session or message events
     * arrive.
     */
    public void initShakeRepeater() {
        AppConnector.getInstance().addSessionListener(this);
        AppMsgManager.getInstance().addListener(this);
    }

    @Override
    public void onSessionStatusChanged(String account, boolean available, int code, String msg) {
        if (available) {
            resumeShakeRepeater();
        }
    }

    /**
     * Pruning first keeps expired timeout repeaters from being sent again.
     */
    private void resumeShakeRepeater() {
        refactorRepeater();
        for (ShakeRepeater r : mShakeRepeaters) {
            AppConnector.getInstance().checkSessionAndSendBytes(r.getContent());
        }
    }

    /**
     * For BaseShakeRepeater, which does not override equals, only the same instance counts as
     * already present.
     */
    public void addShakeRepeater(ShakeRepeater r) {
        mShakeRepeaters.addIfAbsent(r);
    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        for (ShakeRepeater r : mShakeRepeaters) {
            r.consume(notification);
        }
        refactorRepeater();
    }

    // Drops repeaters whose checker has been satisfied (response received or timed out).
    private void refactorRepeater() {
        List<ShakeRepeater> delete = new ArrayList<>();
        for (ShakeRepeater r : mShakeRepeaters) {
            // consume(null) lets timeout checkers expire with no message; checkers that wait only
            // for a response return false for null and stay.
            r.consume(null);
            if (r.isConsumed()) {
                delete.add(r);
            }
        }
        mShakeRepeaters.removeAll(delete);
        delete.clear();
    }

    public static ShakeRepeater buildRspRepeater(boolean okCode, byte[] content, int rspId) {
        // With okCode true the reply must also carry code 0, otherwise any code ends it; neither
        // kind ever expires by time.
        RspChecker checker = okCode ? new RspOkChecker(rspId) : new RspChecker(rspId);
        BaseShakeRepeater ret = new BaseShakeRepeater();
        ret.setChecker(checker);
        ret.setContent(content);
        return ret;
    }

    public static ShakeRepeater buildTimeoutRepeater(int timeout, boolean okCode,
                                                     byte[] content, int rspId) {
        // The start time is taken here, when the checker is built, not at the first send. Example:
        // timeout 5000, okCode true, rspId 20: a reply with id 20 and code 3 leaves it pending,
        // and the first consume more than 5000 ms after building retires it.
        RspTimeoutChecker checker =
                okCode ? new RspOkTimeoutChecker(timeout, rspId) :
                         new RspTimeoutChecker(timeout, rspId);
        BaseShakeRepeater ret = new BaseShakeRepeater();
        ret.setContent(content);
        ret.setChecker(checker);
        return ret;
    }

    public interface ShakeRepeater {
        void consume(AppMsgManager.MsgpackNotification msg);
        byte[] getContent();
        boolean isConsumed();
    }

    public interface Checker {
        boolean check(AppMsgManager.MsgpackNotification msg);
    }

    /**
     * setChecker must be called before consume, which calls mChecker with no null test.
     */
    public static class BaseShakeRepeater implements ShakeRepeater {
        protected byte[] mContent;
        protected Checker mChecker;
        protected boolean mConsumed;

        public void setContent(byte[] content) {
            mContent = content;
        }

        public void setChecker(Checker checker) {
            mChecker = checker;
        }

        @Override
        public void consume(AppMsgManager.MsgpackNotification msg) {
            // check runs first, so it is evaluated on every call, and the OR keeps mConsumed true
            // once it is set.
            mConsumed = mChecker.check(msg) || mConsumed;
        }

        @Override
        public boolean isConsumed() {
            return mConsumed;
        }

        @Override
        public byte[] getContent() {
            return mContent;
        }
    }

    public static class RspChecker implements Checker {
        protected int mRspId;

        public RspChecker(int rspId) {
            mRspId = rspId;
        }

        @Override
        public boolean check(AppMsgManager.MsgpackNotification notification) {
            // Matches on id alone, so an error reply with the right id also ends the request.
            if (notification != null &&
                    notification.msgId() == mRspId) {
                return true;
            }
            return false;
        }
    }

    public static class RspOkChecker extends RspChecker {

        public RspOkChecker(int rspId) {
            super(rspId);
        }

        @Override
        public boolean check(AppMsgManager.MsgpackNotification notification) {
            return notification != null && notification.msgCode() == 0
                    && super.check(notification);
        }
    }

    public static class RspTimeoutChecker implements Checker {
        protected long mStartTime = System.currentTimeMillis();
        protected long mTimeout;
        protected int mRspId;

        public RspTimeoutChecker(int timeout, int rspId) {
            mTimeout = timeout;
            mRspId = rspId;
        }

        @Override
        public boolean check(AppMsgManager.MsgpackNotification notification) {
            // Elapsed time must be strictly greater than mTimeout, measured in milliseconds from
            // currentTimeMillis.
            return System.currentTimeMillis() - mStartTime > mTimeout ||
                    (notification != null && notification.msgId() == mRspId);
        }
    }

    public static class RspOkTimeoutChecker extends RspTimeoutChecker {

        public RspOkTimeoutChecker(int timeout, int rspId) {
            super(timeout, rspId);
        }

        @Override
        public boolean check(AppMsgManager.MsgpackNotification notification) {
            // The timeout is tested first, so this checker also expires through consume(null);
            // otherwise it ends only on a code-0 response.
            return System.currentTimeMillis() - mStartTime > mTimeout ||
                    (notification != null && notification.msgCode() == 0
                    && super.check(notification));
        }
    }
}
