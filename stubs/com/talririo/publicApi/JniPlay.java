// Stand-in for the vendor native library behind com.talririo.publicApi.JniPlay (the cloud session, P2P video and
// renderer .so), which no registry serves. The cloud link is a plain TCP socket to the stand-in server
// (standin.CloudServer): each frame is a 4-byte big-endian length followed by one msgpack message.
package com.talririo.publicApi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.net.wifi.WifiManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.talririo.smartcall.utils.ContextUtils;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Every report reaches the callback target as the native library does it: a call of its private
 * {@code handleMsg(int type, byte[] data)} on the library's own looper thread. Types are the
 * ordinals of {@link CallMessageCallBack.MSG_TO_UI}.
 */
public class JniPlay {

    /** Set by the Java side (JniPlayCallbackManager) once NativeInit has been called. */
    public static boolean sNativeLibraryInited;

    /** The device of the open peer connection, null when none is open. */
    private static volatile String sPeer;
    /** The device of the call being set up with the server, null when none is. */
    private static volatile String sCalling;

    /**
     * The library's own call set-up with the server, not an app message: [PEER_CALL, cid] is answered
     * [PEER_CALL, cid, cause], cause 0 when the device is there, else a RECV_DISCONN cause.
     */
    private static final int PEER_CALL = 0x7F000001;
    private static final MessagePack MSGPACK = new MessagePack();

    private static final int RESOLVE_SERVER_FAILED = CallMessageCallBack.MSG_TO_UI.RESOLVE_SERVER_FAILED.ordinal();
    private static final int CONNECT_SERVER_FAILED = CallMessageCallBack.MSG_TO_UI.CONNECT_SERVER_FAILED.ordinal();
    private static final int CONNECT_SERVER_SUCCESS = CallMessageCallBack.MSG_TO_UI.CONNECT_SERVER_SUCCESS.ordinal();
    private static final int SERVER_DISCONNECTED = CallMessageCallBack.MSG_TO_UI.SERVER_DISCONNECTED.ordinal();
    private static final int MSGPACK_MESSAGE = CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal();
    private static final int RECV_DISCONN = CallMessageCallBack.MSG_TO_UI.RECV_DISCONN.ordinal();
    private static final int NOTIFY_RESOLUTION = CallMessageCallBack.MSG_TO_UI.NOTIFY_RESOLUTION.ordinal();
    private static final int NOTIFY_RTCP = CallMessageCallBack.MSG_TO_UI.NOTIFY_RTCP.ordinal();

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final long RTCP_PERIOD_MS = 1000;
    private static final long RENDER_PERIOD_MS = 1000;
    private static final int FRAME_COLOR = Color.rgb(0x30, 0x50, 0x70);
    /**
     * A server's message reaches the app a network's delay after it was sent, as it does from a real
     * server (the app listens for a reply only after it has sent the request). The stand-in server is
     * on this machine, so the delay is added here.
     */
    private static final long SERVER_DELAY_NS = TimeUnit.MILLISECONDS.toNanos(100);

    private static Object sTarget;
    private static Method sHandleMsg;
    private static Handler sHandler;
    private static Link sLink;

    private static final int HTTP_PORT = 8998;
    private static File sHttpRoot;
    private static HttpServer sHttpServer;

    private static Runnable sRtcpTask;
    private static long sRtcpTotalKb;
    private static Runnable sRenderTask;

    public static synchronized boolean NativeInit(Object target, boolean enable, String rootPath) {
        sTarget = target;
        sHandleMsg = findHandleMsg(target);
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("JniPlay");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return true;
    }

    // Calls that only configure the library: nothing here depends on them.
    public static void SetDefaultOutputVolumeScale(float scale) {
    }

    public static void EnableLog(boolean enable) {
    }

    /**
     * The library's HTTP server (port 8998 of the phone's Wi-Fi address) serves the files of root: devices fetch their
     * firmware from the phone there. It starts once the phone has a Wi-Fi address.
     */
    public static synchronized void SetHttpRoot(String root) {
        sHttpRoot = new File(root);
        WifiManager wifi = (WifiManager) ContextUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (sHttpServer != null || ip == 0) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            sHttpServer = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
            sHttpServer.createContext("/", exchange -> {
                File file = new File(sHttpRoot, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            sHttpServer.start();
        } catch (IOException e) {
            sHttpServer = null;
        }
    }

    public static void SetLocalID(String account, String session) {
    }

    public static void SetHeartbeatInterval(int seconds) {
    }

    public static void UpdateRelayServer(byte[] relayServers) {
    }

    public static void EnableSpeaker(boolean enable) {
    }

    public static void EnableMike(boolean enable) {
    }

    /**
     * Receives the stream that a device on the LAN sends to this call (after the app's F_PLAY): reported as for
     * ConnectToPeer.
     */
    public static void StartFactoryMediaRecv(int callId) {
        post(() -> startStream("lan:" + callId));
    }

    /**
     * Opens the cloud link on the library thread; reports 2 when connected, 0 when the host does
     * not resolve, 1 when the connection fails.
     */
    public static void ConnectToServer(String host, int port) {
        post(() -> {
            closeLink(false);
            InetAddress address;
            try {
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                deliver(RESOLVE_SERVER_FAILED, null);
                return;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                socket.setTcpNoDelay(true);
                Link link = new Link(socket);
                synchronized (JniPlay.class) {
                    sLink = link;
                }
                deliver(CONNECT_SERVER_SUCCESS, null);
                link.startReading();
            } catch (IOException e) {
                closeQuietly(socket);
                deliver(CONNECT_SERVER_FAILED, null);
            }
        });
    }

    /**
     * Closes the cloud link and reports 3.
     */
    public static void DisconnectFromServer() {
        post(() -> closeLink(true));
    }

    /**
     * Sends one msgpack message on the cloud link; dropped when there is no link.
     */
    public static void SendBytes(byte[] bytes) {
        Link link;
        synchronized (JniPlay.class) {
            link = sLink;
        }
        if (link == null || bytes == null) {
            return;
        }
        link.write(bytes);
    }

    /**
     * Starts a (pretend) video call with the device: the server is asked whether the device is there
     * ({@link #PEER_CALL}); then the resolution is reported and a stream report every second until
     * DisconnectFromPeer, or RECV_DISCONN with the server's cause (103 with no server link).
     */
    public static boolean ConnectToPeer(String cid, boolean enable, int type, boolean isHistory, int os,
                                        int[] extra, boolean relay, boolean fastP2P) {
        post(() -> {
            stopPeer();
            Link link;
            synchronized (JniPlay.class) {
                link = sLink;
            }
            if (link == null) {
                deliver(RECV_DISCONN, "103".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sCalling = cid;
            try {
                BufferPacker packer = MSGPACK.createBufferPacker();
                packer.writeArrayBegin(2).write(PEER_CALL).write(cid).writeArrayEnd();
                link.write(packer.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return true;
    }

    /**
     * The server's answer [PEER_CALL, cid, cause] to the call being set up.
     */
    private static void onPeerCall(Value answer) {
        String cid = answer.asArrayValue().get(1).asRawValue().getString();
        int cause = answer.asArrayValue().get(2).asIntegerValue().getInt();
        if (!cid.equals(sCalling)) {
            return;
        }
        sCalling = null;
        if (cause == 0) {
            startStream(cid);
        } else {
            deliver(RECV_DISCONN, String.valueOf(cause).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void startStream(String peer) {
        stopPeer();
        sPeer = peer;
        sRtcpTotalKb = 0;
        deliver(NOTIFY_RESOLUTION, "1280x720".getBytes(StandardCharsets.UTF_8));
        sRtcpTask = new Runnable() {
            @Override
            public void run() {
                sHandler.postDelayed(this, RTCP_PERIOD_MS);
                sRtcpTotalKb += 128;
                deliver(NOTIFY_RTCP, ("25x1024x" + sRtcpTotalKb).getBytes(StandardCharsets.UTF_8));
            }
        };
        sHandler.postDelayed(sRtcpTask, RTCP_PERIOD_MS);
    }

    /**
     * Ends the call without a report (the caller asked for it).
     */
    public static void DisconnectFromPeer() {
        post(JniPlay::stopPeer);
    }

    /**
     * Paints a plain frame on the video view, again every second while the stream runs (the surface
     * may only become ready later).
     */
    public static void StartRendeRemoteView(int index, View view) {
        if (view == null) {
            return;
        }
        post(() -> {
            stopRender();
            if (view instanceof TextureView || view instanceof SurfaceView) {
                sRenderTask = new Runnable() {
                    @Override
                    public void run() {
                        sHandler.postDelayed(this, RENDER_PERIOD_MS);
                        paint(view);
                    }
                };
                sRenderTask.run();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> view.setBackgroundColor(FRAME_COLOR));
            }
        });
    }

    public static void StopRendeRemoteView() {
        post(JniPlay::stopRender);
    }

    private static void paint(View view) {
        try {
            if (view instanceof TextureView) {
                TextureView textureView = (TextureView) view;
                if (!textureView.isAvailable()) {
                    return;
                }
                Canvas canvas = textureView.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(FRAME_COLOR);
                    textureView.unlockCanvasAndPost(canvas);
                }
            } else {
                SurfaceView surfaceView = (SurfaceView) view;
                Canvas canvas = surfaceView.getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(FRAME_COLOR);
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        } catch (RuntimeException ignored) {
            // surface gone or not ready: try again on the next frame
        }
    }

    private static void stopRender() {
        if (sRenderTask != null) {
            sHandler.removeCallbacks(sRenderTask);
            sRenderTask = null;
        }
    }

    private static void stopPeer() {
        sCalling = null;
        if (sRtcpTask != null) {
            sHandler.removeCallbacks(sRtcpTask);
            sRtcpTask = null;
        }
        sPeer = null;
    }

    /**
     * The peer dropped the call: reports RECV_DISCONN with reason 101 (CAUSE_PEERDISCONNECT).
     */
    private static void peerDropped() {
        if (sPeer != null) {
            stopPeer();
            deliver(RECV_DISCONN, "101".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs on the library thread.
     */
    private static void closeLink(boolean report) {
        Link link;
        synchronized (JniPlay.class) {
            link = sLink;
            sLink = null;
        }
        if (link != null) {
            link.close();
            if (report) {
                deliver(SERVER_DISCONNECTED, null);
                peerDropped();
            }
        }
    }

    /**
     * Called by a reader that saw its link end; reports only if the link was still the current one.
     */
    private static void onLinkLost(Link link) {
        post(() -> {
            synchronized (JniPlay.class) {
                if (sLink != link) {
                    return;
                }
                sLink = null;
            }
            link.close();
            deliver(SERVER_DISCONNECTED, null);
            peerDropped();
        });
    }

    private static void post(Runnable runnable) {
        Handler handler;
        synchronized (JniPlay.class) {
            handler = sHandler;
        }
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private static void waitUntil(long dueNanos) {
        long left = dueNanos - System.nanoTime();
        if (left > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Calls the target's private handleMsg(type, data) as the native library does.
     */
    private static void deliver(int type, byte[] data) {
        Object target;
        Method method;
        synchronized (JniPlay.class) {
            target = sTarget;
            method = sHandleMsg;
        }
        if (target == null || method == null) {
            return;
        }
        try {
            method.invoke(target, type, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Method findHandleMsg(Object target) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("handleMsg", int.class, byte[].class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One TCP link to the server with its reader thread.
     */
    private static class Link {
        private final Socket socket;
        private final DataOutputStream out;
        private volatile boolean closed;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void startReading() {
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int length = in.readInt();
                        byte[] frame = new byte[length];
                        in.readFully(frame);
                        Value value = MSGPACK.createBufferUnpacker(frame).readValue();
                        if (value.asArrayValue().get(0).asIntegerValue().getInt() == PEER_CALL) {
                            post(() -> onPeerCall(value));
                        } else {
                            long due = System.nanoTime() + SERVER_DELAY_NS;
                            post(() -> {
                                waitUntil(due);
                                deliver(MSGPACK_MESSAGE, frame);
                            });
                        }
                    }
                } catch (IOException e) {
                    if (!closed) {
                        onLinkLost(this);
                    }
                }
            }, "JniPlay-reader");
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void write(byte[] bytes) {
            if (closed) {
                return;
            }
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                onLinkLost(this);
            }
        }

        void close() {
            closed = true;
            closeQuietly(socket);
        }
    }
}
