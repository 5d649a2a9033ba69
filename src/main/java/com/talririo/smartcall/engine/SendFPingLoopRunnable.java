/*
 * Sends an f-ping through ClientUDP on a fixed period and keeps, for each registered cid, a
 * sliding window of at most TOTAL_COUNT entries: a reply time in milliseconds for each pong, or 0
 * for each round the cid did not answer. One "udp-worker" HandlerThread runs the cycle. MSG_SEND
 * copies cidList into tmpList, sends the ping, schedules the next send after DEFAULT_PERIOD and a
 * MSG_TIME_OUT after DEFAULT_TIME_OUT. When every cid has replied, or when the timeout fires, a
 * MSG_TASK is queued, and it writes 0 for each cid still left in tmpList. The static lock guards
 * cidList, map and tmpList, and the first two are shared by every instance.
 */
package com.talririo.smartcall.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.listener.UDPMessageListener;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 每个一段时间发送fping
 */

public class SendFPingLoopRunnable implements UDPMessageListener, ClientUDP.SendCallback {

    /**
     * Window length; when a window is full, the oldest entry is dropped before a new one is
     * appended.
     */
    private static final int TOTAL_COUNT = 5;
    /**
     * Delay in milliseconds before MSG_TASK runs, and before the first send after the period
     * changes.
     */
    private static final int DEFAULT_DELAY = 500;

    //每间隔多久发送一次fping
    private static long DEFAULT_PERIOD = 20 * 1000;
    //前后台时间配置
    public static long FOREGROUND_PERIOD = 60 * 1000;
    public static long BACKGROUND_PERIOD = 60 * 1000;

    //超时时间
    private static long DEFAULT_TIME_OUT = 3 * 1000;

    /**
     * Holds the cids still unanswered in the current round; each send replaces it with a fresh
     * copy of cidList.
     */
    private List<String> tmpList = new ArrayList<>();
    private static final Object lock = new Object();

    private static List<String> cidList = new ArrayList<>();

    private static Map<String, List<Long>> map = new HashMap<>();

    private Handler handler;
    private static final int MSG_TASK = 1;
    private static final int MSG_SEND = 2;
    private static final int MSG_TIME_OUT = 3;

    private static SendFPingLoopRunnable instance = null;

    /**
     * Each instance registers as a UDP listener and starts its own worker thread, which sends the
     * first ping at once.
     */
    public SendFPingLoopRunnable() {
        ClientUDP.getInstance().addUDPMsgListener(this);
        setUpWorker();
    }

    public void addAll(List<String> cids) {
        final int size = cids == null ? 0 : cids.size();
        for (int i = 0; i < size; i++) {
            addCid(cids.get(i));
        }
    }

    /**
     * A duplicate cid is ignored; a new cid gets an empty window and joins the pending set only at
     * the next send.
     */
    public void addCid(String cid) {

        synchronized (lock) {
            if (cidList == null) {
                cidList = new ArrayList<>();
            }
            if (!cidList.contains(cid)) {
                cidList.add(cid);
                List<Long> list = new ArrayList<>();
                map.put(cid, list);
            }
        }
    }

    /**
     * The field is static and is read only when MSG_SEND schedules a timeout, so the new value
     * applies from the next round.
     */
    public void setTimeOut(long timeout) {
        DEFAULT_TIME_OUT = timeout;
    }

    /**
     * Clearing every pending message also drops any queued MSG_TIME_OUT or MSG_TASK, then the
     * cycle restarts 500 ms later.
     */
    public void setDefaultPeriod(long defaultPeriod) {
        this.DEFAULT_PERIOD = defaultPeriod;
        this.handler.removeCallbacksAndMessages(null);
        this.handler.sendEmptyMessageDelayed(MSG_SEND, DEFAULT_DELAY);
    }

    /**
     * Null or empty cids are ignored; the cid's window is discarded along with it.
     */
    public void removeCid(String cid) {
        synchronized (lock) {
            if (cidList != null && !TextUtils.isEmpty(cid)) {
                cidList.remove(cid);
                map.remove(cid);
            }
        }
    }

    /**
     * The copy is taken under the lock, so pongs and doStuff all see the set of cids for this
     * round.
     */
    private void send() {
        synchronized (lock) {
            if (this.cidList != null) {
                this.tmpList = new ArrayList<>(cidList);
            }
            ClientUDP.getInstance().sendFPing(this);
        }
    }

    @Override
    public void JfgMsgBellPress(ClientUDP.JFG_DOORBELL_PRESS press) {

    }

    @Override
    public void JfgMsgFPong(ClientUDP.JFG_F_PONG pong) {
        synchronized (lock) {
            // A pong from an unregistered cid is not recorded, but it still triggers the
            // all-replied check below.
            if (cidList != null && cidList.contains(pong.mCid)) {
                tmpList.remove(pong.mCid);
                List<Long> list = map.get(pong.mCid);
                long current = System.currentTimeMillis();
                if (list != null) {
                    // Trimming before appending keeps the window at no more than TOTAL_COUNT
                    // entries.
                    if (list.size() == TOTAL_COUNT) {
                        list.remove(0);
                    }
                    list.add(current);
                } else {
                    list = new ArrayList<>();
                    list.add(current);
                }
            }
            // Once every cid has replied, the pending timeout is cancelled and any queued task is
            // moved to DEFAULT_DELAY from now; otherwise the timeout records the misses.
            if (tmpList != null && tmpList.isEmpty()) {
                handler.removeMessages(MSG_TIME_OUT);  //移除消息队列中所有的MSG_TIME_OUT
                handler.removeMessages(MSG_TASK);
                handler.sendEmptyMessageDelayed(MSG_TASK, DEFAULT_DELAY);
            }
        }
    }

    @Override
    public void JfgMsgSetWifiRsp(ClientUDP.JFG_RESPONSE response) {
    }

    @Override
    public void JfgMsgFAck(ClientUDP.JFG_F_ACK ack) {

    }

    @Override
    public void JfgMsgPong(ClientUDP.JFG_PONG pong) {

    }

    /**
     * Replacing any pending MSG_TASK keeps at most one queued, so a round's misses are recorded
     * only once.
     */
    @Override
    public void timeout() {
        handler.removeMessages(MSG_TASK);
        handler.sendEmptyMessageDelayed(MSG_TASK, DEFAULT_DELAY);
    }

    /**
     * With a full window, the result is false only when all five entries are equal. For example,
     * [0,0,0,0,0] collapses to a set of 1, giving false, while [0,0,0,0,t] gives 2, which is true.
     * With fewer entries, the result is true only if the cid is absent from the current pending
     * set.
     */
    public boolean isCidLAN(String cid) {
        synchronized (lock) {
            List<Long> allTimes = map.get(cid);
            int size = allTimes != null ? allTimes.size() : 0;
            if (size == TOTAL_COUNT) {
                int result = new ArrayList<>(new HashSet<>(allTimes)).size();
                return result != 1;
            }
            return this.tmpList != null && !this.tmpList.contains(cid);
        }
    }

    public interface FPongCallbackListener {
        void callbackMap();
    }

    private FPongCallbackListener listener;

    public void setFPongCallbackOnListening(FPongCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * All three message types are handled one after another on this thread, so send, timeout and
     * doStuff never overlap each other.
     */
    private void setUpWorker() {
        HandlerThread wt = new HandlerThread("udp-worker");
        wt.start();
        handler = new Handler(wt.getLooper(), new ICallBack());
        handler.sendEmptyMessage(MSG_SEND);
    }

    private class ICallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_TIME_OUT: {
                    timeout();
                }
                break;

                case MSG_TASK: {
                    doStuff();
                }
                break;

                case MSG_SEND: {
                    send();
                    // MSG_SEND reschedules itself, so the loop runs until setDefaultPeriod clears
                    // and restarts it.
                    handler.sendEmptyMessageDelayed(MSG_SEND, DEFAULT_PERIOD);
                    handler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEFAULT_TIME_OUT);
                }
                break;
            }
            return true;
        }

        /**
         * Appends 0 for each cid still pending. For example, a full window [t1,t2,t3,t4,t5]
         * becomes [t2,t3,t4,t5,0] after a miss.
         */
        private void doStuff() {

            synchronized (lock) {
                try {
                    if (tmpList == null) {
                        return;
                    }

                    List<String> list = new ArrayList<>(tmpList);
                    int size = list.size();
                    Log.d("hunt", "DEFAULT_PERIOD: " + String.valueOf(map));
                    if (size == 0) {
                        return;
                    }

                    for (int i = 0; i < size; i++) {
                        String cid = list.get(i);
                        List<Long> allTimes = map.get(cid);
                        // A pending cid that has no window gets a new one that starts with a
                        // single 0.
                        if (allTimes == null) {
                            allTimes = new ArrayList<>();
                            allTimes.add(0L);
                            map.put(cid, allTimes);
                        } else {
                            if (allTimes.size() == TOTAL_COUNT) {
                                allTimes.remove(0);
                            }
                            allTimes.add(0L);
                        }

                    }
                } catch (Exception e) {
                    SLog.e("e:" + e.toString());
                }
            }
        }
    }
}
