/*
 * Sends UDP ping and F-ping packets to a device, identified by cid, over the Wi-Fi the phone is
 * connected to, and reports the result to a PingListener. start() first checks that Wi-Fi is
 * enabled and fully associated. It then registers a Wi-Fi broadcast receiver and a ClientUDP
 * listener and schedules the pings together with a timeout that calls fails(-1). Replies arrive
 * through JfgMsgPong and JfgMsgFPong. A matching pong is stored, and a matching F-pong completes
 * the run through onSuccess, which builds a DevicePortrait from both replies. Each end path
 * disposes the timer, removes the UDP listener and unregisters the receiver.
 */
package com.talririo.smartcall.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.listener.UDPMessageListener;
import com.talririo.smartcall.utils.ContextUtils;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 发送一个 PING
 */

public class PingDevice implements UDPMessageListener, IWifiState {

    /**
     * First pong whose cid matches, cleared by start(); onSuccess reads its cid and net, and stays
     * null if the F-pong came first.
     */
    private ClientUDP.JFG_PONG pong;
    /**
     * First matching F-pong; storing it immediately triggers onSuccess.
     */
    private ClientUDP.JFG_F_PONG fpong;
    private PingListener pingListener;
    private WifiResultBR wifiResultBR;
    /**
     * Milliseconds waited after the F-pings are sent before the run fails with code -1.
     */
    private long timeout = 3000;
    private final String originalCid;
    /**
     * Set only by the two-argument constructor; matched as a cid suffix when isSSid is true.
     */
    private String cidInDigits;
    private boolean isSSid;// 就判断手机wifi的ssid是否是originalCid

    /**
     * Leaves isSSid false, so replies must equal cid exactly and cidInDigits is never consulted.
     */
    public PingDevice(String cid) {
        this.originalCid = cid;
    }

    public PingDevice(String cid, boolean isSSid) {
        this.cidInDigits = BindUtils.getDigitsString(cid);
        this.isSSid = isSSid;
        // Only a 12-character cid is kept; for example, a 10-character cid leaves originalCid
        // null, so only the digit-suffix match in isSSid mode can succeed.
        if (cid == null || cid.length() != 12) {
            this.originalCid = null;
        } else {
            this.originalCid = cid;
        }
    }

    public ClientUDP.JFG_PONG getPong() {
        return pong;
    }

    public ClientUDP.JFG_F_PONG getFpong() {
        return fpong;
    }

    /**
     * unregisterReceiver throws when the receiver is not currently registered; that exception is
     * swallowed, so calling this twice is harmless.
     */
    private void unregister() {
        try {
            ContextUtils.getContext().unregisterReceiver(wifiResultBR);
        } catch (Exception e) {
        }
    }

    /**
     * A fresh receiver is built on every call and wired back to this object, so Wi-Fi broadcasts
     * arrive in the IWifiState callbacks below.
     */
    private void register() {
        try {
            wifiResultBR = new WifiResultBR();
            wifiResultBR.setWifiResultListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextUtils.getContext().registerReceiver(wifiResultBR, filter);
            }
        } catch (Exception e) {
        }
    }

    public void setPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }

    /**
     * Identity is originalCid alone: two instances with equal cids, or both null, are equal
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PingDevice that = (PingDevice) o;

        return originalCid != null ? originalCid.equals(that.originalCid) : that.originalCid == null;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Disposing first stops the pending timeout, so fails(-1) cannot fire after a success;
     * portrait fields with no source reply keep their defaults.
     */
    private void onSuccess() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        removeListener();
        unregister();

        BindUtils.DevicePortrait portrait = new BindUtils.DevicePortrait();

        if (pong != null) {
            SLog.i("成功 结束Ping " + pong.mCid);
            portrait.cid = pong.mCid;
            portrait.net = pong.mNet;
        }
        if (fpong != null) {
            portrait.mac = fpong.mac;
            portrait.version = fpong.version;
            portrait.ip = fpong.mIp;
            portrait.port = fpong.mPort;
            portrait.os = fpong.os;
        }

        if (pingListener != null) {
            pingListener.onSuccess(portrait);
        }
    }

    /**
     * Codes used here: -1 timeout after the F-pings, -2 Wi-Fi disabled, -3 Wi-Fi not yet connected
     * or not stable.
     */
    private void fails(int code) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        removeListener();
        unregister();
        SLog.w("失败 结束Ping code:" + code);
        if (pingListener != null) {
            pingListener.onFailed(code);
        }
    }

    private void removeListener() {
        ClientUDP.getInstance().removeUDPMsgListener(this);
    }


    /**
     * Sends count F-pings, the first at once and then one every delay ms; count 3 and delay 200
     * fire at 0, 200 and 400 ms. The subscription is not stored in disposable, so stop() does not
     * cancel it, and replies still reach JfgMsgFPong.
     */
    public void getLocalFping(int count, long delay) {
        ClientUDP.getInstance().setCid(isSSid ? cidInDigits : originalCid);
        // Removing before adding keeps this object from being registered a second time on repeated
        // calls.
        ClientUDP.getInstance().removeUDPMsgListener(this);
        ClientUDP.getInstance().addUDPMsgListener(this);
        Observable.intervalRange(0, count, 0, delay, TimeUnit.MILLISECONDS)
                .subscribe(
                        tick -> {
                            ClientUDP.getInstance().sendFPing();
                            SLog.e("send Fping " + tick);
                        },
                        throwable -> {

                        }
                );
    }

    public void start() {
        // clear
        pong = null;
        fpong = null;

        // A disabled Wi-Fi radio fails at once with -2, before any receiver or listener is
        // registered.
        WifiManager wifiManager = NetUtils.getWifiManager(ContextUtils.getContext());
        if (!wifiManager.isWifiEnabled()) {
            fails(-2);
            return;
        }
        WifiInfo wifiConnect = wifiManager.getConnectionInfo();
        // The supplicant must be COMPLETED and the radio fully enabled; while still associating or
        // disconnected the run fails with -3.
        if (wifiConnect == null || wifiConnect.getSupplicantState() != SupplicantState.COMPLETED || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            SLog.w("wifi还没稳定，或者没有wifi:" + wifiConnect);
            fails(-3);
        } else {
            // Drops a timeout left from an earlier start() so that it cannot fail the new run.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Unregistering first keeps a restart from leaving the previous receiver registered
            // next to the new one.
            unregister();
            register();
            SLog.i("开始Ping  " + (isSSid ? cidInDigits : originalCid));
            // The target cid must be set on the shared ClientUDP before any ping is sent.
            ClientUDP.getInstance().setCid(isSSid ? cidInDigits : originalCid);
            ClientUDP.getInstance().removeUDPMsgListener(this);
            ClientUDP.getInstance().addUDPMsgListener(this);
            // Three pings go out on a new thread, three F-pings follow 300 ms later, and failure
            // fires timeout ms (default 3 s) after that.
            disposable =
                    Observable.just("good")
                            .subscribeOn(Schedulers.newThread())
                            .map(new Function<String, String>() {
                                @Override
                                public String apply(String o) throws Exception {
                                    ClientUDP.getInstance().sendPing();
                                    ClientUDP.getInstance().sendPing();
                                    ClientUDP.getInstance().sendPing();
                                    return o;
                                }
                            }).delay(300, TimeUnit.MILLISECONDS)
                            .doOnNext(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    ClientUDP.getInstance().sendFPing();
                                    ClientUDP.getInstance().sendFPing();
                                    ClientUDP.getInstance().sendFPing();
                                }
                            }).delay(timeout, TimeUnit.MILLISECONDS)
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    // Reached only if nothing disposed the chain; because delay
                                    // runs on RxJava's computation scheduler, the listener's
                                    // onFailed is called off the main thread.
                                    fails(-1);
                                }
                            });
        }
    }

    /**
     * Holds the ping-and-timeout chain; it is disposed on success, on failure, by stop() and by a
     * restart.
     */
    private Disposable disposable;

    /**
     * Ends the run without calling the listener, unlike onSuccess and fails.
     */
    public void stop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        removeListener();
        try {
            ContextUtils.getContext().unregisterReceiver(wifiResultBR);
        } catch (Exception e) {
        }
    }

    /**
     * Only the first match is kept. In isSSid mode a suffix match is enough: cidInDigits "345678"
     * accepts a reply cid "290000345678". A pong never finishes the run on its own.
     */
    @Override
    public void JfgMsgPong(ClientUDP.JFG_PONG jfgpong) {
        if (pong == null && jfgpong.mCid != null) {
            if (isSSid) {
                // 判断握手包的cid是否是ssid
                if (jfgpong.mCid.equals(originalCid) || jfgpong.mCid.endsWith(cidInDigits)) {
                    pong = jfgpong;
                }
            } else {
                if (jfgpong.mCid.equals(originalCid)) {
                    pong = jfgpong;
                }
            }
        }
    }

    /**
     * Completes the run on the first matching F-pong; its cid rules are the same as JfgMsgPong's.
     */
    @Override
    public void JfgMsgFPong(ClientUDP.JFG_F_PONG fPong) {
        if (fpong == null && fPong.mCid != null) {
            if (isSSid) {
                // 判断握手包的cid是否是ssid
                if (fPong.mCid.equals(originalCid) || fPong.mCid.endsWith(cidInDigits)) {
                    SLog.d("f_ping成功");
                    fpong = fPong;
                    onSuccess();
                }
            } else {
                if (fPong.mCid.equals(originalCid)) {
                    SLog.d("f_ping成功");
                    fpong = fPong;
                    onSuccess();
                }
            }
        }
        // Every F-pong delivered while registered is posted on RxBus, matching or not, including
        // the one that just ended the run.
        RxBus.get().send(new LocalFPong(fPong));
    }

    /**
     * F-ack replies play no part in pinging.
     */
    @Override
    public void JfgMsgFAck(ClientUDP.JFG_F_ACK jfg_f_ack) {

    }

    @Override
    public void JfgMsgBellPress(ClientUDP.JFG_DOORBELL_PRESS jfg_doorbell_press) {

    }

    @Override
    public void JfgMsgSetWifiRsp(ClientUDP.JFG_RESPONSE jfg_response) {

    }

    /**
     * Each forwarded Wi-Fi event becomes a data-less EventWifiChange on RxBus.
     */
    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());

    }

    @Override
    public void onNetworkIdChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    @Override
    public void onRssiChanged(Context context, Intent intent) {

    }

    @Override
    public void onScanResult(Context context, Intent intent) {

    }

    @Override
    public void onSupplicantStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {
        RxBus.get().send(new EventWifiChange());
    }


    /**
     * Parcelable wrapper used to post F-pong replies on RxBus; toString and equals both go by the
     * reply's cid.
     */
    public static class LocalFPong implements Parcelable {

        public ClientUDP.JFG_F_PONG fpong;

        public LocalFPong(ClientUDP.JFG_F_PONG fpong) {
            this.fpong = fpong;
        }

        @Override
        public String toString() {
            return fpong.mCid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LocalFPong) {
                return ((LocalFPong) o).fpong.mCid.equals(this.fpong.mCid);
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.fpong, flags);
        }

        /**
         * Mirrors writeToParcel; the F-pong's class loader is needed to rebuild the nested
         * Parcelable.
         */
        protected LocalFPong(Parcel in) {
            this.fpong = in.readParcelable(ClientUDP.JFG_F_PONG.class.getClassLoader());
        }

        public static final Creator<LocalFPong> CREATOR = new Creator<LocalFPong>() {
            @Override
            public LocalFPong createFromParcel(Parcel source) {
                return new LocalFPong(source);
            }

            @Override
            public LocalFPong[] newArray(int size) {
                return new LocalFPong[size];
            }
        };
    }

    private static final class EventWifiChange {
    }

    public static final class EventFPong {
        public ClientUDP.JFG_F_PONG fpong;

        public EventFPong(ClientUDP.JFG_F_PONG fpong) {
            this.fpong = fpong;
        }
    }

    /**
     * onFailed receives one of the codes passed to fails(): -1, -2 or -3.
     */
    public interface PingListener {
        void onSuccess(BindUtils.DevicePortrait prot);

        void onFailed(int code);
    }

    /**
     * Inner receiver that forwards Wi-Fi broadcasts to an IWifiState listener, dropping ones with
     * no usable SSID and ones from the middle of a handshake.
     */
    public class WifiResultBR extends BroadcastReceiver implements ISetWifiListener {

        private IWifiState resultListener;

        public void setWifiResultListener(IWifiState listener) {
            resultListener = listener;
            SLog.d("setWifiResultListener:" + resultListener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // register() does not add SCAN_RESULTS or RSSI_CHANGED to its filter, so those
                // branches only run if the receiver is registered for them elsewhere.
                if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
                    if (null != resultListener)
                        resultListener.onScanResult(context, intent);
                } else if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                    // Events whose SSID is empty, "<unknown ssid>" or "0x" are dropped; a missing
                    // networkInfo throws, and the outer catch swallows the exception.
                    NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                    String ssid = networkInfo.getExtraInfo();
                    if (TextUtils.isEmpty(ssid) || TextUtils.equals(ssid, "<unknown ssid>") || TextUtils.equals(ssid, "0x")) {
                        return;
                    }
                    if (null != resultListener)
                        resultListener.onNetworkStateChanged(context, intent);
                } else if ("android.net.wifi.RSSI_CHANGED".equals(intent.getAction())) {
                    if (null != resultListener)
                        resultListener.onRssiChanged(context, intent);
                } else if ("android.net.wifi.NETWORK_IDS_CHANGED".equals(intent.getAction())) {
                } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(intent.getAction())) {
                    // Intermediate handshake states are dropped, so only settled states such as
                    // COMPLETED or DISCONNECTED reach the listener.
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    if (isHandshakeState(state)) {
                        return;
                    }
                    if (null != resultListener)
                        resultListener.onSupplicantStateChanged(context, intent);
                } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                    if (null != resultListener)
                        resultListener.onWifiStateChanged(context, intent);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Determines if the supplicant state is a handshake state.
         *
         * @param state the supplicant state
         * @return true if the state is a handshake state
         */
        private boolean isHandshakeState(SupplicantState state) {
            // A state not listed throws; onReceive's catch swallows it, so that broadcast is
            // ignored.
            switch (state) {
                case AUTHENTICATING:
                case ASSOCIATING:
                case ASSOCIATED:
                case FOUR_WAY_HANDSHAKE:
                case GROUP_HANDSHAKE:
                    return true;
                case COMPLETED:
                case DISCONNECTED:
                case INTERFACE_DISABLED:
                case INACTIVE:
                case SCANNING:
                case DORMANT:
                case UNINITIALIZED:
                case INVALID:
                    return false;
                default:
                    throw new IllegalArgumentException("Unknown supplicant state");
            }
        }
    }
}
