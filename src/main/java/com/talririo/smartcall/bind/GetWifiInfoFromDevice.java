/*
 * Asks the device identified by cid for the Wi-Fi networks it can see, and gathers the replies.
 * start resets the result list and subscribes to RxBus WifiResult events with a 10 second timeout.
 * It then registers for raw UDP data and broadcasts a scan request. onData parses replies for this
 * cid into a deduplicated list and, after a short gap, sends one onto RxBus, which fires a single
 * onSuccess with the whole list. stop detaches from UDP and disposes the subscription.
 */
package com.talririo.smartcall.bind;

import android.text.TextUtils;

import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.RxEvent;
import com.google.gson.Gson;
import com.lordario.SLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GetWifiInfoFromDevice implements ClientUDP.RawDataListener {
    private final String cid;
    /**
     * Replaced on every start. EventWifiResult wraps this same list object, so replies added after
     * onSuccess still appear in it.
     */
    private ArrayList<WifiResult> result = new ArrayList<>();
    /**
     * May be null; both callbacks are then skipped, but results are still collected.
     */
    private GetWifiListener getWifiListener;

    public void setGetWifiListener(GetWifiListener listener) {
        getWifiListener = listener;
    }

    public interface GetWifiListener {
        void onSuccess(EventWifiResult list);

        void onFailed(int resultCode);
    }

    public GetWifiInfoFromDevice(String cid) {
        this.cid = cid;
    }

    /**
     * initResult runs first so the RxBus subscription exists before any reply can arrive. Removing
     * before adding keeps repeated starts from registering this listener twice.
     */
    public void start() {
        initResult();
        ClientUDP.getInstance().setCid(cid);
        ClientUDP.getInstance().removeRawDataListenerList(this);
        ClientUDP.getInstance().addRawDataListenerList(this);
        ClientUDP.JFG_SCAN_WIFI_REQ req = new ClientUDP.JFG_SCAN_WIFI_REQ(cid);
        try {
            // Broadcast to every host on the local segment. An UnknownHostException is only
            // printed, and the 10 second timeout then reports the failure.
            ClientUDP.getInstance().send(req.getBytes(), InetAddress.getByName("255.255.255.255"), 10008, 3);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    private Disposable disposable;

    private void initResult() {
        // Resetting time to 0 marks that no reply has arrived yet for this scan.
        time = 0;
        result = new ArrayList<>();
        // Disposing the old subscription keeps a restart from delivering two onSuccess or onFailed
        // calls.
        if (disposable != null) disposable.dispose();
        disposable = RxBus.get().toObservable(WifiResult.class)
                .timeout(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<WifiResult>() {
                    @Override
                    public void accept(GetWifiInfoFromDevice.WifiResult wifiResult) throws Exception {
                        // The listener receives the whole accumulated list, not only the event
                        // that triggered it.
                        if (getWifiListener != null) getWifiListener.onSuccess(new EventWifiResult(result));
                        SLog.d("获取wifi成功:" + new Gson().toJson(wifiResult));
                        // Throwing from the success consumer turns the first event into an error
                        // that ends the subscription, so onSuccess fires at most once and the
                        // timeout can no longer fire. The error consumer ignores this exception
                        // because it is not a TimeoutException.
                        throw new RxEvent.HelperException("");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a timeout is reported to the listener, with code -1; other errors
                        // are dropped silently.
                        if (throwable instanceof TimeoutException) {
                            SLog.d("获取wifi失败 超时:");
                            if (getWifiListener != null) getWifiListener.onFailed(-1);
                        }
                    }
                });
    }

    /**
     * Without stop, this object stays registered with the ClientUDP singleton and keeps receiving
     * data.
     */
    public void stop() {
        ClientUDP.getInstance().removeRawDataListenerList(this);
        if (disposable != null) disposable.dispose();
    }

    /**
     * Equality covers ssid, rssi and security, so the same SSID reported with a different signal
     * strength counts as a new entry.
     */
    public static final class WifiResult {
        public WifiResult() {
        }

        public short rssi;
        public String ssid;
        public short security;

        @Override
        public String toString() {
            return "WifiResult{" +
                    "ssid='" + ssid + '\'' +
                    ", rssi=" + rssi +
                    ", security=" + security +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WifiResult result = (WifiResult) o;

            if (rssi != result.rssi) return false;
            if (security != result.security) return false;
            return ssid != null ? ssid.equals(result.ssid) : result.ssid == null;
        }

        @Override
        public int hashCode() {
            int result = ssid != null ? ssid.hashCode() : 0;
            result = 31 * result + (int) rssi;
            result = 31 * result + (int) security;
            return result;
        }
    }

    /**
     * Arrival time of the first reply in the current scan, or 0 before any reply.
     */
    private long time = 0;

    @Override
    public void onData(ClientUDP.JFGCFG_HEADER header, byte[] data) {
        // Only packets from this cid carrying message id 0x03 are parsed as scan replies.
        if (TextUtils.equals(header.mCid, cid) && header.mMsgid == 0x03) {
            ClientUDP.JFG_SCAN_WIFI_RSP rsp = new ClientUDP.JFG_SCAN_WIFI_RSP(data);
            WifiResult result = new WifiResult();
            result.rssi = rsp.mRssi;
            result.ssid = rsp.mSSID;
            result.security = rsp.mSecurity;
            // Duplicate replies are dropped before timing is considered, so they never trigger an
            // RxBus send.
            if (this.result == null || this.result.contains(result)) return;
            this.result.add(result);
            long cur = System.currentTimeMillis();
            // The first reply only records the time. Later new replies are sent to RxBus once more
            // than 100 ms have passed since that first reply. For example, replies at T, T+50 and
            // T+150 are all stored, but only the third is sent, and onSuccess then sees all three.
            if ((cur - time) > 100 && time != 0) {
                RxBus.get().send(result);
            } else if (time == 0) {
                time = System.currentTimeMillis();
            }
        }
    }

    /**
     * Holds the caller's list by reference, not a copy.
     */
    public static final class EventWifiResult {
        public ArrayList<WifiResult> arrayList;

        public EventWifiResult(ArrayList<WifiResult> arrayList) {
            this.arrayList = arrayList;
        }
    }
}
