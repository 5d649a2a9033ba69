/*
 * Sends request messages through JniPlay.SendBytes and routes the replies back. Each sending
 * method stamps its message with a sequence number taken from System.nanoTime and returns that
 * number. Incoming bytes reach onDpCallBack, which unpacks a DP.MHeader, posts it on RxBus and
 * hands it to every registered DPCallback. getTargetObservable closes the loop by filtering RxBus
 * for the header whose seq matches a returned number. The synchronized instance methods run one at
 * a time on the single instance returned by get.
 */
package com.talririo.smartcall.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.entity.RxBus;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class DPManager {
    private static final String TAG = DPManager.class.getSimpleName();
    private static final Object lock = new Object();
    private static DPManager manager;
    private static Random random;
    private static Handler handler;
    /**
     * Listeners notified by onDpCallBack. The copy-on-write list lets callbacks add or remove
     * themselves while a dispatch loop is iterating, and addIfAbsent keeps one entry per listener.
     */
    private CopyOnWriteArrayList<DPCallback> mDpCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Runs once, from get: it starts a dedicated HandlerThread and binds handler to that thread's
     * looper.
     */
    private DPManager() {
        random = new Random();
        HandlerThread dpThread = new HandlerThread("DPManagerThread");
        dpThread.start();
        handler = new Handler(dpThread.getLooper());
    }

    public void addDpCallback(DPCallback dpCallback) {
        mDpCallbacks.addIfAbsent(dpCallback);
    }

    public void removeDpCallback(DPCallback dpCallback) {
        mDpCallbacks.remove(dpCallback);
    }

    public static DPManager get() {
        // The instance is created lazily under lock, so concurrent first calls still build only
        // one.
        synchronized (lock) {
            if (manager == null) {
                manager = new DPManager();
            }
        }
        return manager;
    }

    private static long getRandomSeq() {
        // The absolute value of System.nanoTime is the sequence number that each send method
        // returns and that replies are matched on through getTargetObservable.
        return Math.abs(System.nanoTime());
    }

    /**
     * The Observable emits every MHeader posted on RxBus whose seq equals the given one. If no
     * matching reply arrives within 10 seconds of subscribing, it ends with a timeout error.
     */
    public Observable<DP.MHeader> getTargetObservable(long seq) {
        // The RxBus stream is obtained inside flatMap, so filtering starts at subscription rather
        // than when this method is called. The timer only bounds the wait for the first match.
        // After that, the per-item selector returns never, so later matches can arrive at any time
        // and the stream never completes by itself, leaving disposal to the subscriber. Results
        // are delivered on the Android main thread.
        return Observable.just(seq)
                .flatMap((Long aLong) -> RxBus.get().toObservable(DP.MHeader.class)
                        .filter((DP.MHeader mHeader1) -> mHeader1.seq == aLong))
                .timeout(Observable.timer(10, TimeUnit.SECONDS),
                        (DP.MHeader mHeader2) -> Observable.<Long>never())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用于回调所需获取的DPHeader
     *
     * @param data 回调的DP数据
     */
    public synchronized void onDpCallBack(final byte[] data) {
        try {
            // If unpacking throws IOException, the error is logged below and neither RxBus nor any
            // callback hears of this message.
            DP.MHeader mHead = MsgPackUtils.unpack(data, DP.MHeader.class);
            // Attaches the full raw bytes to the header, giving receivers the whole message and
            // not only the header fields.
            mHead.source = data;//关联数据
            // RxBus is told before the listeners. Because this method is synchronized, a second
            // message waits until every callback for this one has returned, and callbacks run on
            // the caller's thread.
            RxBus.get().send(mHead);
            for (DPCallback dpCallback : mDpCallbacks) {
                dpCallback.onDpCallback(mHead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            SLog.w(e.getLocalizedMessage() + "");
        }
    }

    /**
     * 请求单个DP点
     *
     * @param cid      用户cid
     * @param dp_id    dp点id
     * @param version  版本号
     * @param maxcount 返回条数上限
     */
    public synchronized long querySingleDP(String cid, long dp_id, long version, int maxcount) {
        final ArrayList<DP.DPVersion> versions = new ArrayList<>();
        // A single version entry for one point. The maxcount argument becomes the query limit.
        versions.add(new DP.DPVersion(dp_id, version));// 构造指定DP点的信息
        long seq = getRandomSeq();
        DP.QueryDP mQueryDP = new DP.QueryDP()
                .setCaller("")
                .setCallee(cid)
                .setSeq(seq)
                .setLimit(maxcount)
                .setAse(false)
                .queryData(versions);
        // Returns right after sending; the reply arrives later through onDpCallBack carrying this
        // seq.
        JniPlay.SendBytes(mQueryDP.toByte());//请求获取数据
        return seq;
    }

    public synchronized long querySingleDP(String cid, long dp_id, long version) {
        // Defaults the limit to one result.
        return querySingleDP(cid, dp_id, version, 1);
    }

    /**
     * 设置单个DPitem
     *
     * @param cid 用户user id
     * @param msg 要处理的dpdata
     */
    public synchronized long setSingleDP(final String cid, final long dp_id, byte[] msg) {
        long curTime = getRandomSeq();
        DP.SetDP mSetDP = new DP.SetDP()
                .setCaller("")
                .setCallee(cid)
                .setSeq(curTime);
        List<DP.DPMsg> dpMsgs = new ArrayList<>();
        // The point's timestamp is the current wall-clock time in milliseconds, separate from the
        // nanoTime-based seq.
        dpMsgs.add(new DP.DPMsg(dp_id, System.currentTimeMillis(), msg));
        mSetDP.setList(dpMsgs);
        JniPlay.SendBytes(mSetDP.toByte());
        return curTime;
    }

    /**
     * 发送通用消息
     *
     * @param cid 用户user id
     * @param msg 消息内容
     */
    public synchronized long sendUniversalMsg(final String cid, int msgID, byte[] msg) {
        long curTime = getRandomSeq();
        UniversalMsg.Request request = new UniversalMsg.Request("", cid, curTime, msgID, msg);
        JniPlay.SendBytes(request.toBytes());
        return curTime;
    }

    /**
     * 请求多个DPinfo list
     *
     * @param cid      用户cid
     * @param dp_id    dp点id
     * @param version  版本号
     * @param maxcount 返回条数上限
     * @return seq，消息体唯一标识
     */
    public synchronized long queryMultDPByVersion(final String cid, final long[] dp_id, final long version, int maxcount) {
        if (dp_id == null || dp_id.length == 0) {
            // Nothing is sent for a null or empty id array, and 0 is returned in place of a seq.
            return 0;
        }
        long curTime = getRandomSeq();
        final ArrayList<DP.DPVersion> versions = new ArrayList<>();
        // Every id gets the same version: for ids {201, 202} and version 0, the query carries
        // (201, 0) and (202, 0).
        for (long id : dp_id) versions.add(new DP.DPVersion(id, version));
        DP.QueryDP mQueryDP = new DP.QueryDP()
                .setCaller("")
                .setCallee(cid)
                .setSeq(curTime)
                .setLimit(maxcount)
                .setAse(false)
                .queryData(versions);
        JniPlay.SendBytes(mQueryDP.toByte());//请求获取数据
        return curTime;
    }

    /**
     * 请求多个DPinfo
     *
     * @param cid     用户cid
     * @param dp_ids  dp id list
     * @param version 版本号
     * @return seq，消息体唯一标识
     */
    public synchronized long queryMultDPByVersion(final String cid, final long[] dp_ids, final long version) {
        return queryMultDPByVersion(cid, dp_ids, version, 1);
    }

    /**
     * 按版本号请求指定dp id 列表
     */
    public synchronized long queryMultDPList(final String cid, final List<Integer> ids, long version) {
        // Same rule as above: a null or empty list sends nothing and returns 0.
        if (ids == null || ids.size() == 0) {
            return 0;
        }
        long seq = getRandomSeq();
        final ArrayList<Integer> msgs = new ArrayList<>();
        // Copies the ids into a fresh list, unboxing and reboxing each one, so a null element
        // throws NullPointerException here.
        for (int id : ids) {
            msgs.add(id);
        }
        DP.QueryListDp login = new DP.QueryListDp();
        login.callee = cid;
        login.seq = seq;
        // The version argument goes into the time field of the list query.
        login.time = version;
        login.reqList = msgs;
        JniPlay.SendBytes(login.toByte());
        return seq;
    }

    /**
     * 转发dp到设备端
     */
    public synchronized long forwordDP(String cid, byte action, DP.DPMsg... msgs) {
        MsgpackMsg.MsgForwardDP forwordDP = MsgpackMsg.MsgForwardDP.getForwordReq();
        forwordDP.callee = cid;
        forwordDP.seq = getRandomSeq();
        forwordDP.list = new ArrayList<>();
        // The varargs array is copied into a new list. With no messages, an empty list is still
        // sent, unlike the early return in the query methods.
        forwordDP.list.addAll(Arrays.asList(msgs));
        forwordDP.action = action;
        JniPlay.SendBytes(forwordDP.toBytes());
        return forwordDP.seq;
    }

    /**
     * 转发,向设备端获取指定dp
     */
    public synchronized long forwordDPByGet(String cid, int... dp_ids) {
        MsgpackMsg.MsgForwardDP forwordDP = MsgpackMsg.MsgForwardDP.getForwordReq();
        forwordDP.callee = cid;
        forwordDP.seq = getRandomSeq();
        // Uses the fixed action from getAction(0, 2) instead of a caller-supplied one.
        forwordDP.action = MsgpackMsg.MsgForwardDP.getAction(0, 2);
        forwordDP.list = new ArrayList<>();
        for (int dp_id : dp_ids) {
            // Each id becomes a message with the current millisecond timestamp and an empty
            // payload, so only the ids carry the request.
            forwordDP.list.add(new DP.DPMsg(dp_id, System.currentTimeMillis(), new byte[0]));
        }
        JniPlay.SendBytes(forwordDP.toBytes());
        return forwordDP.seq;
    }

    /**
     * 转发,向设备端获取指定dp
     */
    public synchronized long forwordDPByGet(String cid, DP.DPMsg... msgs) {
        MsgpackMsg.MsgForwardDP forwordDP = MsgpackMsg.MsgForwardDP.getForwordReq();
        forwordDP.callee = cid;
        forwordDP.seq = getRandomSeq();
        // Uses the same fixed action as the int overload, but the messages are sent as supplied,
        // payloads included.
        forwordDP.action = MsgpackMsg.MsgForwardDP.getAction(0, 2);
        forwordDP.list = new ArrayList<>();
        forwordDP.list.addAll(Arrays.asList(msgs));
        JniPlay.SendBytes(forwordDP.toBytes());
        return forwordDP.seq;
    }

    /**
     * Implementations are registered through addDpCallback. They are called from onDpCallBack
     * after RxBus, on whichever thread delivered the bytes.
     */
    public interface DPCallback {
        void onDpCallback(DP.MHeader mHeader);
    }
}
