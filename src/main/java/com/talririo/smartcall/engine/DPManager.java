/*
 * Sends datapoint requests through JniPlay.SendBytes and matches their asynchronous replies to
 * callbacks by sequence number. Each request method draws an unused random seq, registers the
 * callback under it with save, and then sends the packed bytes. onDpCallBack unpacks only the
 * header, removes the callback stored under that seq and completes it. For a SimpleRobotCallback,
 * save also schedules a timeout on a dedicated HandlerThread; if no reply has arrived, the timeout
 * removes the entry and calls onTimeOut. Replies and timeouts both remove the entry under the
 * instance lock, so each registered seq gets at most one of onCompleted or onTimeOut.
 */
package com.talririo.smartcall.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.RobotCallback;
import com.talririo.publicApi.SimpleRobotCallback;
import com.talririo.publicApi.UniversalMsg;
import com.lordario.SLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 封住接口最纬度的类，不封装实现
 */
public class DPManager {

    private static DPManager manager;
    private static Random random;
    /**
     * Pending callbacks keyed by seq. An entry leaves the map when its reply arrives or its
     * timeout fires.
     */
    private static HashMap<Long, RobotCallback> map;
    private static final Object lock = new Object();
    private static final String TAG = "DPManager";
    /**
     * Runs TimeOutCallback tasks on the "DPManagerThread" thread, not the caller's.
     */
    private static Handler handler;

    public static DPManager getInstance() {
        synchronized (lock) {
            if (manager == null) {
                manager = new DPManager();
            }
        }
        return manager;
    }

    /**
     * Called once from getInstance. It starts the timeout thread and sets the shared static
     * fields.
     */
    private DPManager() {
        random = new Random();
        map = new HashMap<>();

        HandlerThread thread = new HandlerThread("DPManagerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns a value in 0..999998 and draws again while that value is still pending, so two
     * outstanding requests never share a key. Every caller holds the instance lock.
     */
    private static long getRandomSeq() {
        int seq = random.nextInt(999999);
        if (map.containsKey((long) seq)) {
            return getRandomSeq();
        }
        return (long) seq;
    }

    /**
     * The header is parsed only to read seq, and the whole byte array goes to the callback so it
     * can unpack the body itself. A reply whose seq is not pending is dropped, for example one
     * that arrives after its timeout. An unpack failure is logged and swallowed.
     */
    public synchronized void onDpCallBack(byte[] bytes) {
        try {
            DP.MHeader header = MsgPackUtils.unpack(bytes, DP.MHeader.class);
            if (map.containsKey(header.seq)) {
                RobotCallback robotCallback = map.remove(header.seq);
                if (robotCallback != null) {
                    robotCallback.onCompleted(header, bytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            SLog.w("" + e.getLocalizedMessage());
        }
    }

    /**
     * 查询单个dp
     */
    public synchronized void querySingleDP(String caller, String callee, long dpid, long returnUpdateTime, RobotCallback callback) {
        ArrayList<DP.DPVersion> dpVersionArrayList = new ArrayList<>();
        // Sends a one-element version list with limit 1 and ase false. returnUpdateTime is sent as
        // the version of that dpid.
        dpVersionArrayList.add(new DP.DPVersion(dpid, returnUpdateTime));
        long randomSeq = getRandomSeq();
        DP.QueryDP queryDP = new DP.QueryDP()
                .setCaller(caller)
                .setCallee(callee)
                .setSeq(randomSeq)
                .setLimit(1)
                .setAse(false)
                .queryData(dpVersionArrayList);
        // The callback is registered before the bytes are sent, so the entry already exists when
        // the reply's seq is looked up.
        save(callback, randomSeq);
        JniPlay.SendBytes(queryDP.toByte());
    }

    private void save(RobotCallback callback, long randomSeq) {
        // A null callback stores nothing and the request is still sent. Only a SimpleRobotCallback
        // gets a timeout, so any other callback stays in the map until a reply arrives.
        if (callback != null) {
            map.put(randomSeq, callback);
            if (callback instanceof SimpleRobotCallback) {
                SimpleRobotCallback simpleRobotCallback = (SimpleRobotCallback) callback;
                Log.i(TAG, "taskId: " + randomSeq + " timeOut: " + simpleRobotCallback.timeOut);
                handler.postDelayed(new TimeOutCallback(randomSeq), simpleRobotCallback.timeOut);
            }
        }
    }

    /**
     * 设置单个值
     */
    public synchronized void setSingleDP(String caller, String callee, long dpid, byte[] data, RobotCallback callback) {
        long randomSeq = getRandomSeq();
        DP.SetDP setDP = new DP.SetDP()
                .setCaller(caller)
                .setCallee(callee)
                .setSeq(randomSeq);
        List<DP.DPMsg> list = new ArrayList<>();
        // The single value is stamped with the current wall-clock time.
        list.add(new DP.DPMsg(dpid, System.currentTimeMillis(), data));
        setDP.setList(list);
        save(callback, randomSeq);
        JniPlay.SendBytes(setDP.toByte());
    }

    public synchronized void setSingleDP(String callee, long dpid, byte[] data, RobotCallback callback) {
        // Sends with an empty caller.
        setSingleDP("", callee, dpid, data, callback);
    }
    /**
     * @param action  操作类型，转发，get，set
     */
    public synchronized void sendUniversalMsg(String caller, String callee, int action, byte[] fwdData, RobotCallback callback) {
        long randomSeq = getRandomSeq();
        UniversalMsg.Request request = new UniversalMsg.Request(caller, callee, randomSeq, action,
                fwdData);
        save(callback, randomSeq);
        JniPlay.SendBytes(request.toBytes());
    }

    public synchronized void queryMultDPByVersion(String caller, String callee, long[] dpids, long returnUpdateTime, RobotCallback callback) {
        // A null or empty dpids array returns without sending, so the callback is never called.
        if (dpids == null || dpids.length == 0) {
            return;
        }

        long randomSeq = getRandomSeq();
        ArrayList<DP.DPVersion> dpVersionArrayList = new ArrayList<>();
        for (long dpid : dpids) {
            dpVersionArrayList.add(new DP.DPVersion(dpid, returnUpdateTime));
        }
        DP.QueryDP queryDP = new DP.QueryDP()
                .setCaller(caller)
                .setCallee(callee)
                .setSeq(randomSeq)
                .setLimit(1)
                .setAse(false)
                .queryData(dpVersionArrayList);
        save(callback, randomSeq);
        JniPlay.SendBytes(queryDP.toByte());

    }

    /**
     * 转发DP请求
     *
     * @param callee 设备CID
     */
    public synchronized void forwordDP(String callee, byte action, RobotCallback callback, DP.DPMsg... dpMsgs) {
        MsgpackMsg.MsgForwardDP forwordReq = MsgpackMsg.MsgForwardDP.getForwordReq();
        forwordReq.callee = callee;
        forwordReq.seq = getRandomSeq();
        forwordReq.list = new ArrayList<>();
        // The varargs are copied into a fresh list. Passing none sends an empty list.
        forwordReq.list.addAll(Arrays.asList(dpMsgs));
        forwordReq.action = action;
        save(callback, forwordReq.seq);
        JniPlay.SendBytes(forwordReq.toBytes());
    }

    /**
     * 一次性请求多个dp
     *
     * @param callee 设备CID
     * @param dps    要获取的dp id
     */
    public synchronized void forwordDPByGet(String callee, RobotCallback callback, int... dps) {
        MsgpackMsg.MsgForwardDP forwordReq = MsgpackMsg.MsgForwardDP.getForwordReq();
        forwordReq.callee = callee;
        forwordReq.seq = getRandomSeq();
        // The action is fixed at getAction(0, 2) rather than taken from the caller.
        forwordReq.action = MsgpackMsg.MsgForwardDP.getAction(0,
                2);
        forwordReq.list = new ArrayList<>();
        for (int dp : dps) {
            // Each id is sent with an empty payload and the current time.
            forwordReq.list.add(new DP.DPMsg(dp, System.currentTimeMillis(), new byte[0]));
        }
        save(callback, forwordReq.seq);
        JniPlay.SendBytes(forwordReq.toBytes());
    }

    private class TimeOutCallback implements Runnable {
        private long taskId;

        public TimeOutCallback(long taskId) {
            this.taskId = taskId;
        }

        @Override
        public void run() {
            Log.i(TAG, "run: " + taskId);
            // Runs on the timeout thread and takes the instance lock, so it is serialized with
            // replies and new requests.
            synchronized (DPManager.this) {
                // If the reply already removed this seq, the timeout does nothing.
                if (map.containsKey(taskId)) {
                    Log.i(TAG, "run: taskId timeout: " + taskId);
                    RobotCallback remove = map.remove(taskId);
                    if (remove != null) {
                        if (remove instanceof SimpleRobotCallback) {
                            ((SimpleRobotCallback) remove).onTimeOut();
                        }
                    }
                }
            }
        }
    }
}
