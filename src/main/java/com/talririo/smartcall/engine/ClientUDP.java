/*
 * Sends the LAN protocol's requests and receives the devices' packets over one UDP socket. Public
 * send methods build an array with pack and queue it on the single udp-send thread. That thread
 * creates the socket on first use, together with a daemon udp-receive thread, which copies each
 * datagram and passes it to dispatch. Dispatch parses the head, calls raw and IUpdListener
 * listeners in place, then parses known ids into packet objects that are posted to
 * UDPMessageListeners on the main thread. The cid set by setCid is shared by all broadcast
 * requests, and mLastFPongTime links received F-pongs to pending F-ping timeouts.
 */
package com.talririo.smartcall.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.listener.UDPMessageListener;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.lordario.SLog;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.unpacker.BufferUnpacker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's LAN protocol with its devices, over UDP port 10008 (same socket/executor layout as
 * {@link UdpConnector}: one lazily (re)created socket, sends on a worker thread).
 * <p>
 * Wire format: every packet is one msgpack array {@code [msgId, cid, body...]}. Requests are
 * broadcast unless a device address is known; devices answer to the sender's address and port. Broadcasts go to
 * the address of the broadcast setting ({@link PreferenceUtil#getBroadcastAddress}). Raw and state listeners
 * (RawDataListener, IUpdListener) hear each packet on the receive thread, the UDPMessageListeners on the main thread.
 * <pre>
 *   0    PING             [0, cid]                       answered by devices whose cid ends with cid
 *   1    PONG             [1, cid, net]
 *   2    SCAN_WIFI_REQ    [2, cid]
 *   3    SCAN_WIFI_RSP    [3, cid, ssid, rssi, security]  one per network the device sees
 *   4    SET_WIFI_REQ     [4, cid, security, ssid, pwd]
 *   5    SET_WIFI_RSP     [5, cid, result]
 *   6    SET_SERVER       [6, cid, ip, port]
 *   7    DOORBELL_PRESS   [7, cid, time]                 pushed by a doorbell
 *   8    SET_MOUNT_MODE   [8, cid, mode]
 *   9    SET_STREAM_MODE  [9, cid, mode]
 *   4096 F_PLAY           [4096, cid, mac, addr, callId]  addr is "callId:8880"
 *   4097 F_STOP           [4097, cid, mac, callId]
 *   4098 F_UPGRADE        [4098, cid, url]               device fetches url, then sends F_ACK
 *   4099 F_ACK            [4099, cid, mac, result]       0 = done
 *   4109 F_PING           [4109, cid]                    answered by every device on the LAN
 *   4110 F_PONG           [4110, cid, mac, version, ip, port, os, net]
 * </pre>
 */
public class ClientUDP {
    private static final String TAG = "ClientUDP";
    /**
     * Devices listen on this port; their replies come back to the ephemeral port of this client's
     * own socket.
     */
    public static final int PORT = 10008;
    /**
     * Compared with a target's host address in send; a null address or this one is replaced by the
     * broadcast address from the preferences.
     */
    private static final String BROADCAST = "255.255.255.255";
    /** How long sendFPing(SendCallback) waits for any F-pong before reporting a timeout. */
    private static final long FPING_TIMEOUT = 3000;

    /**
     * The id at the head of every packet; dispatch switches on it to pick the packet class.
     */
    static final short MSG_PING = 0, MSG_PONG = 1, MSG_SCAN_WIFI_REQ = 2, MSG_SCAN_WIFI_RSP = 3,
            MSG_SET_WIFI_REQ = 4, MSG_SET_WIFI_RSP = 5, MSG_SET_SERVER = 6, MSG_DOORBELL_PRESS = 7,
            MSG_SET_MOUNT_MODE = 8, MSG_SET_STREAM_MODE = 9, MSG_F_PLAY = 4096, MSG_F_STOP = 4097,
            MSG_F_UPGRADE = 4098, MSG_F_ACK = 4099, MSG_F_PING = 4109, MSG_F_PONG = 4110;

    private static final MessagePack MSGPACK = new MessagePack();
    private static volatile ClientUDP instance;

    /**
     * Volatile and replaced whenever it is found closed; getSocket checks it both outside and
     * inside the lock.
     */
    private volatile DatagramSocket mSocket;
    /**
     * Never null: setCid turns null into an empty string, which pack writes as is.
     */
    private volatile String mCid = "";
    /**
     * Written by the receive thread on each F-pong and read by the timer thread; volatile so the
     * timeout check sees the latest value.
     */
    private volatile long mLastFPongTime;
    /**
     * One thread sends packets in the order they were queued and keeps socket I/O off the caller's
     * thread, such as the main thread.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> new Thread(r, "udp-send"));
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "udp-timer"));
    /**
     * Copy-on-write lists let a listener add or remove itself from within a callback, since
     * iteration works on a snapshot.
     */
    private final List<IUpdListener> mUdpListeners = new CopyOnWriteArrayList<>();
    private final List<UDPMessageListener> mMsgListeners = new CopyOnWriteArrayList<>();
    private final List<RawDataListener> mRawListeners = new CopyOnWriteArrayList<>();
    /**
     * Posts the typed packets so that UDPMessageListeners always run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ClientUDP() {
    }

    public static ClientUDP getInstance() {
        if (instance == null) {
            synchronized (ClientUDP.class) {
                if (instance == null) {
                    instance = new ClientUDP();
                }
            }
        }
        return instance;
    }

    /** The device that the next ping, set-Wi-Fi, set-server or upgrade request is meant for. */
    public void setCid(String cid) {
        mCid = cid == null ? "" : cid;
    }

    public void sendPing() {
        broadcast(pack(MSG_PING, mCid));
    }

    public void sendFPing() {
        broadcast(pack(MSG_F_PING, mCid));
    }

    /** Sends an F-ping and calls callback.timeout() when no F-pong comes back in time. */
    public void sendFPing(SendCallback callback) {
        // Taken before sending, so a pong arriving at any later moment counts. Example: sent at
        // t=1000, a pong at t=1800 sets mLastFPongTime to 1800, which is not below 1000, so there
        // is no timeout; with no pong by t=4000 the callback fires on the udp-timer thread. A pong
        // from any device counts, whatever its cid.
        final long sentAt = System.currentTimeMillis();
        sendFPing();
        // Without a callback the F-ping is still sent; only the timer is skipped.
        if (callback == null) return;
        mTimer.schedule(() -> {
            if (mLastFPongTime < sentAt) callback.timeout();
        }, FPING_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    public void toSendWifi(short security, String ssid, String pwd) {
        // The body is [security, ssid, pwd]; security goes out as a number because it is a short,
        // the other two as strings.
        broadcast(pack(MSG_SET_WIFI_REQ, mCid, security, ssid, pwd));
    }

    /** Tells the device to fetch a firmware file from url (the phone's HTTP server). */
    public void sendUpgrade(String url) {
        broadcast(pack(MSG_F_UPGRADE, mCid, url));
    }

    /** Like sendUpgrade, but straight to the device's address; false if ip is not usable. */
    public boolean sendUpgradeWithIP(String url, String cid, String ip) {
        // Only emptiness and name resolution are checked here; the datagram goes out later on the
        // sender thread, so true means queued, not delivered.
        if (TextUtils.isEmpty(ip)) return false;
        try {
            // getByName may look up a host name and block the caller; a numeric address is parsed
            // without a lookup.
            send(pack(MSG_F_UPGRADE, cid, url), InetAddress.getByName(ip), PORT);
            return true;
        } catch (UnknownHostException e) {
            SLog.e(TAG + " sendUpgradeWithIP: " + e.getMessage());
            return false;
        }
    }

    /** Tells the device which cloud server to use. */
    public void sendServer(String ip, String port) {
        broadcast(pack(MSG_SET_SERVER, mCid, ip, port));
    }

    public void send(byte[] data, InetAddress address, int port) {
        send(data, address, port, 1);
    }

    /**
     * Sends data times times. A missing address is the broadcast address.
     */
    public void send(final byte[] data, final InetAddress address, final int port, final int times) {
        // A null array is dropped; everything else runs on the sender thread, so failures are only
        // logged and never returned.
        if (data == null) return;
        mSender.execute(() -> {
            // The first send creates the socket and its receive thread; without a socket the
            // packet is lost.
            DatagramSocket socket = getSocket();
            if (socket == null) return;
            try {
                // A null address and the literal broadcast address both go to the configured
                // broadcast address, which is read on every send, so a changed setting applies at
                // once.
                InetAddress target = address == null || BROADCAST.equals(address.getHostAddress())
                        ? InetAddress.getByName(PreferenceUtil.getBroadcastAddress(ContextUtils.getContext())) : address;
                // Math.max makes a zero or negative times still send once; e.g. times 3 sends
                // three identical datagrams back to back.
                for (int i = 0; i < Math.max(1, times); i++) {
                    socket.send(new DatagramPacket(data, data.length, target, port));
                }
            } catch (Exception e) {
                SLog.e(TAG + " send failed: " + e.getMessage());
            }
        });
    }

    public void addIUdpListener(IUpdListener listener) {
        // A listener already registered is not added again, so it hears each packet once; null is
        // ignored.
        if (listener != null && !mUdpListeners.contains(listener)) mUdpListeners.add(listener);
    }

    public void removeIUdpListener(IUpdListener listener) {
        mUdpListeners.remove(listener);
    }

    public void addUDPMsgListener(UDPMessageListener listener) {
        if (listener != null && !mMsgListeners.contains(listener)) mMsgListeners.add(listener);
    }

    public void removeUDPMsgListener(UDPMessageListener listener) {
        mMsgListeners.remove(listener);
    }

    public void addRawDataListenerList(RawDataListener listener) {
        if (listener != null && !mRawListeners.contains(listener)) mRawListeners.add(listener);
    }

    public void removeRawDataListenerList(RawDataListener listener) {
        mRawListeners.remove(listener);
    }

    private void broadcast(byte[] data) {
        // Every broadcast request is sent once to PORT; repeats need the four-argument send.
        send(data, null, PORT, 1);
    }

    private DatagramSocket getSocket() {
        // The lock is the class object, the same one getInstance uses; the second check keeps two
        // threads from opening two sockets.
        if (mSocket == null || mSocket.isClosed()) {
            synchronized (ClientUDP.class) {
                if (mSocket == null || mSocket.isClosed()) {
                    try {
                        DatagramSocket socket = new DatagramSocket();
                        socket.setBroadcast(true);
                        mSocket = socket;
                        // Each new socket gets its own receive thread, tied to that socket object,
                        // so the thread ends when its socket closes; as a daemon it does not keep
                        // the process alive.
                        Thread receiver = new Thread(() -> receiveLoop(socket), "udp-receive");
                        receiver.setDaemon(true);
                        receiver.start();
                    } catch (IOException e) {
                        // On failure mSocket keeps its old value, and send gives up when that
                        // value is null.
                        SLog.e(TAG + " socket: " + e.getMessage());
                    }
                }
            }
        }
        return mSocket;
    }

    private void receiveLoop(DatagramSocket socket) {
        // One buffer is reused for every datagram; a datagram longer than 4096 bytes is cut to the
        // buffer size.
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Copying up to the datagram's length gives listeners their own array, which the
                // next receive cannot overwrite, with no stale bytes past the packet's end.
                dispatch(Arrays.copyOf(packet.getData(), packet.getLength()));
            } catch (IOException e) {
                SLog.e(TAG + " receive: " + e.getMessage());
            } catch (RuntimeException e) {
                SLog.e(TAG + " listener error: " + e);
            }
        }
    }

    private void dispatch(byte[] data) {
        JFGCFG_HEADER header = new JFGCFG_HEADER(data);
        if (header.mCid == null) return; // not one of our packets
        // Raw and IUpdListener listeners run on the receive thread for every packet, whether its
        // id is known or not, and before the typed dispatch, so while they run no new packets are
        // read.
        for (RawDataListener l : mRawListeners) l.onData(header, data);
        for (IUpdListener l : mUdpListeners) l.onPong(header, data);
        switch (header.mMsgid) {
            case MSG_PONG: {
                JFG_PONG pong = new JFG_PONG(data);
                mMainHandler.post(() -> { for (UDPMessageListener l : mMsgListeners) l.JfgMsgPong(pong); });
                break;
            }
            case MSG_F_PONG: {
                // Recorded before the body is parsed, so a pending F-ping timeout sees the pong
                // even when its body is short.
                mLastFPongTime = System.currentTimeMillis();
                JFG_F_PONG pong = new JFG_F_PONG(data);
                mMainHandler.post(() -> { for (UDPMessageListener l : mMsgListeners) l.JfgMsgFPong(pong); });
                break;
            }
            case MSG_F_ACK: {
                JFG_F_ACK ack = new JFG_F_ACK(data);
                mMainHandler.post(() -> { for (UDPMessageListener l : mMsgListeners) l.JfgMsgFAck(ack); });
                // Besides the listeners, the ack also goes out on RxBus, from the receive thread.
                RxBus.get().send(ack);
                break;
            }
            case MSG_SET_WIFI_RSP: {
                JFG_RESPONSE rsp = new JFG_RESPONSE(data);
                mMainHandler.post(() -> { for (UDPMessageListener l : mMsgListeners) l.JfgMsgSetWifiRsp(rsp); });
                break;
            }
            case MSG_DOORBELL_PRESS: {
                JFG_DOORBELL_PRESS press = new JFG_DOORBELL_PRESS(data);
                mMainHandler.post(() -> { for (UDPMessageListener l : mMsgListeners) l.JfgMsgBellPress(press); });
                break;
            }
            // Other ids, e.g. SCAN_WIFI_RSP, reach only the raw and IUpdListener listeners.
            default:
                break;
        }
    }

    // ---- wire helpers ----

    private static byte[] pack(short msgId, String cid, Object... body) {
        // Builds [msgId, cid, body...]: a Short, Byte, Integer or Long is packed as a number, and
        // anything else, null included, as a string. Example: pack(MSG_SET_WIFI_REQ, "c1", (short)
        // 2, "home", null) gives [4, "c1", 2, "home", ""].
        try {
            BufferPacker p = MSGPACK.createBufferPacker();
            p.writeArrayBegin(2 + body.length);
            p.write(msgId);
            p.write(cid == null ? "" : cid);
            for (Object o : body) {
                if (o instanceof Short) p.write((short) (Short) o);
                else if (o instanceof Byte) p.write((byte) (Byte) o);
                else if (o instanceof Integer) p.write((int) (Integer) o);
                else if (o instanceof Long) p.write((long) (Long) o);
                else p.write(o == null ? "" : o.toString());
            }
            p.writeArrayEnd();
            return p.toByteArray();
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers of pack need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** An unpacker positioned after [msgId, cid]; reads past the end give the defaults below. */
    private static BufferUnpacker body(byte[] data) {
        BufferUnpacker u = MSGPACK.createBufferUnpacker(data);
        try {
            u.readArrayBegin();
            // The two skips pass over msgId and cid; if they fail, later reads on this unpacker
            // fail too and yield the defaults.
            u.skip();
            u.skip();
        } catch (IOException | RuntimeException ignored) {
        }
        return u;
    }

    /**
     * A missing or mistyped field reads as the empty string here and as 0 in readInt and readLong,
     * so a short packet parses into defaults rather than throwing.
     */
    private static String readString(BufferUnpacker u) {
        try {
            return u.readString();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    private static int readInt(BufferUnpacker u) {
        try {
            return u.readInt();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static long readLong(BufferUnpacker u) {
        try {
            return u.readLong();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    // ---- packets ----

    /** The [msgId, cid] head every packet starts with; mCid is null when data is no packet of ours. */
    public static class JFGCFG_HEADER {
        public short mMsgid;
        public String mCid;

        /**
         * Used for outgoing packets; a null cid becomes empty, so getBytes never packs null.
         */
        JFGCFG_HEADER(short msgId, String cid) {
            mMsgid = msgId;
            mCid = cid == null ? "" : cid;
        }

        public JFGCFG_HEADER(byte[] data) {
            try {
                BufferUnpacker u = MSGPACK.createBufferUnpacker(data);
                // A head with fewer than two elements leaves mCid null, the same mark as a parse
                // failure, and dispatch then drops the packet.
                if (u.readArrayBegin() >= 2) {
                    mMsgid = u.readShort();
                    mCid = u.readString();
                }
            } catch (IOException | RuntimeException e) {
                mCid = null;
            }
        }

        public byte[] getBytes() {
            // Sends only [msgId, cid]; subclasses with a body override this.
            return pack(mMsgid, mCid);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{msgid=" + mMsgid + ", cid=" + mCid + '}';
        }
    }

    /**
     * Parsed from [1, cid, net]; a missing net reads as 0.
     */
    public static class JFG_PONG extends JFGCFG_HEADER {
        public int mNet;

        public JFG_PONG(byte[] data) {
            super(data);
            mNet = readInt(body(data));
        }

        @Override
        public String toString() {
            return "JFG_PONG{cid=" + mCid + ", net=" + mNet + '}';
        }
    }

    /**
     * Parcelable so an F-pong can be passed in an Intent or Bundle; the six-argument constructor
     * leaves os and net at 0.
     */
    public static class JFG_F_PONG extends JFGCFG_HEADER implements Parcelable {
        public String mac;
        public String version;
        public String mIp;
        public int mPort;
        public int os;
        public int net;

        public JFG_F_PONG(short msgId, String cid, String mac, String version, String ip, int port) {
            super(msgId, cid);
            this.mac = mac;
            this.version = version;
            this.mIp = ip;
            this.mPort = port;
        }

        public JFG_F_PONG(byte[] data) {
            super(data);
            BufferUnpacker u = body(data);
            mac = readString(u);
            version = readString(u);
            mIp = readString(u);
            mPort = readInt(u);
            os = readInt(u);
            net = readInt(u);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; any change must be made to
         * both.
         */
        protected JFG_F_PONG(Parcel in) {
            super((short) in.readInt(), in.readString());
            mac = in.readString();
            version = in.readString();
            mIp = in.readString();
            mPort = in.readInt();
            os = in.readInt();
            net = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The short id is widened to an int here and narrowed back in the Parcel constructor.
            dest.writeInt(mMsgid);
            dest.writeString(mCid);
            dest.writeString(mac);
            dest.writeString(version);
            dest.writeString(mIp);
            dest.writeInt(mPort);
            dest.writeInt(os);
            dest.writeInt(net);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<JFG_F_PONG> CREATOR = new Creator<JFG_F_PONG>() {
            @Override
            public JFG_F_PONG createFromParcel(Parcel source) {
                return new JFG_F_PONG(source);
            }

            @Override
            public JFG_F_PONG[] newArray(int size) {
                return new JFG_F_PONG[size];
            }
        };

        @Override
        public String toString() {
            return "JFG_F_PONG{cid=" + mCid + ", mac=" + mac + ", version=" + version + ", ip=" + mIp
                    + ", port=" + mPort + ", os=" + os + ", net=" + net + '}';
        }
    }

    public static class JFG_F_ACK extends JFGCFG_HEADER {
        public String mMac;
        public int mResult;

        /**
         * Parsed from [4099, cid, mac, result]; result 0 means done, and a missing result also
         * reads as 0.
         */
        public JFG_F_ACK(byte[] data) {
            super(data);
            BufferUnpacker u = body(data);
            mMac = readString(u);
            mResult = readInt(u);
        }

        @Override
        public String toString() {
            return "JFG_F_ACK{cid=" + mCid + ", mac=" + mMac + ", result=" + mResult + '}';
        }
    }

    /** A device's answer to a request: its cid and a result code (0 = ok). */
    public static class JFG_RESPONSE extends JFGCFG_HEADER {
        public int mRet;

        public JFG_RESPONSE(byte[] data) {
            super(data);
            mRet = readInt(body(data));
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{cid=" + mCid + ", ret=" + mRet + '}';
        }
    }

    /** The answer to the set-Wi-Fi request (msgid 5). */
    public static class JFG_SET_WIFI_RSP extends JFG_RESPONSE {
        /**
         * Same layout as JFG_RESPONSE; dispatch builds a plain JFG_RESPONSE for id 5, not this
         * class.
         */
        public JFG_SET_WIFI_RSP(byte[] data) {
            super(data);
        }
    }

    /** A doorbell reporting a button press; mTime is the press time in seconds. */
    public static class JFG_DOORBELL_PRESS extends JFGCFG_HEADER {
        public long mTime;

        public JFG_DOORBELL_PRESS(byte[] data) {
            super(data);
            // A missing time reads as 0.
            mTime = readLong(body(data));
        }

    }

    public static class JFG_SCAN_WIFI_REQ extends JFGCFG_HEADER {
        public JFG_SCAN_WIFI_REQ(String cid) {
            super(MSG_SCAN_WIFI_REQ, cid);
        }
    }

    public static class JFG_SCAN_WIFI_RSP extends JFGCFG_HEADER {
        public String mSSID;
        public short mRssi;
        public short mSecurity;

        public JFG_SCAN_WIFI_RSP(byte[] data) {
            super(data);
            BufferUnpacker u = body(data);
            mSSID = readString(u);
            // rssi and security are read as ints and cast to short, so a value outside the short
            // range wraps.
            mRssi = (short) readInt(u);
            mSecurity = (short) readInt(u);
        }

    }

    public static class JFG_MSG_SET_MOUNT_MODE extends JFGCFG_HEADER {
        public byte mMode;

        /**
         * getBytes packs mMode as a Byte, so it goes out as a msgpack integer; e.g. mode 1 with
         * cid "c1" gives [8, "c1", 1].
         */
        public JFG_MSG_SET_MOUNT_MODE(String cid, byte mode) {
            super(MSG_SET_MOUNT_MODE, cid);
            mMode = mode;
        }

        @Override
        public byte[] getBytes() {
            return pack(mMsgid, mCid, mMode);
        }
    }

    public static class JFG_SET_STREAM_MODE extends JFGCFG_HEADER {
        public int mMode;

        /**
         * Packed as [9, cid, mode], with the int mode as a msgpack integer.
         */
        public JFG_SET_STREAM_MODE(String cid, int mode) {
            super(MSG_SET_STREAM_MODE, cid);
            mMode = mode;
        }

        @Override
        public byte[] getBytes() {
            return pack(mMsgid, mCid, mMode);
        }
    }

    /** Asks the device to stream live video on the LAN to addr ("callId:8880"). */
    public static class JFG_F_PLAY extends JFGCFG_HEADER {
        public String mMac;
        public String mAddr;
        public int mCallId;

        /**
         * getBytes sends [4096, cid, mac, addr, callId]: callId as an integer, mac and addr as
         * strings, with null ones sent as empty strings.
         */
        public JFG_F_PLAY(String cid, String mac, String addr, int callId) {
            super(MSG_F_PLAY, cid);
            mMac = mac;
            mAddr = addr;
            mCallId = callId;
        }

        @Override
        public byte[] getBytes() {
            return pack(mMsgid, mCid, mMac, mAddr, mCallId);
        }
    }

    public static class JFG_F_STOP extends JFGCFG_HEADER {
        public String mMac;
        public int mCallId;

        /**
         * getBytes sends [4097, cid, mac, callId]; a null mac is sent as an empty string.
         */
        public JFG_F_STOP(String cid, String mac, int callId) {
            super(MSG_F_STOP, cid);
            mMac = mac;
            mCallId = callId;
        }

        @Override
        public byte[] getBytes() {
            return pack(mMsgid, mCid, mMac, mCallId);
        }
    }

    /** Told when a device reports a new mount (view) mode. */
    public interface IMountModeListener {
        void onModeChanged(String cid, short mode);
    }

    /** Gets every packet that arrives, with its parsed head. */
    public interface RawDataListener {
        /**
         * Runs on the receive thread; data is the packet's own copy, and header may carry any
         * msgId.
         */
        void onData(JFGCFG_HEADER header, byte[] data);
    }

    public interface SendCallback {
        /**
         * Runs on the udp-timer thread, not the main thread.
         */
        void timeout();
    }
}
