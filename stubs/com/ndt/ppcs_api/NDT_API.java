// Stand-in for the CS2 PPCS NDT API (com.ndt.ppcs_api.NDT_API, a JNI binding of the vendor's
// native library). Instead of reaching the vendor's P2P servers by DID, every "send to server"
// goes as one UDP datagram to a loopback push server (127.0.0.1, port from the system property
// "ppcs.push.port", default 32100), whatever the DID; the reply datagram is what RecvFrom returns.
// Datagram = the command text (up to the first NUL), e.g. "DID=TOSEE-1&" or
// "DID=..&CH=0&AG=FCM&APP=..&INFO=token&ACT=Subscribe&UTCT=0x..&"; replies are text too, e.g.
// "RET=OK&Subs=2,S1,S2&UTCT=0x65000000&" (query) or "RET=OK&UTCT=0x65000000&" (subscribe).
package com.ndt.ppcs_api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handle-based datagram exchange with the loopback push server. Return codes follow the vendor's:
 * 0 ok, -1 not initialized / already initialized, -3 timeout, -6 server not reachable,
 * -36 handle closed or unknown.
 */
public class NDT_API {
    private static final String HOST = "127.0.0.1";
    private static final int DEFAULT_PORT = 32100;

    private static final int OK = 0;
    private static final int NOT_INITIALIZED = -1;
    private static final int ALREADY_INITIALIZED = -1;
    private static final int TIME_OUT = -3;
    private static final int NOT_REACHABLE = -6;
    private static final int HANDLE_CLOSED = -36;

    private static volatile boolean initialized;
    private static final AtomicInteger nextHandle = new AtomicInteger(0);
    private static final Map<Integer, DatagramSocket> sockets = new ConcurrentHashMap<>();

    public static synchronized int NDT_PPCS_Initialize(String initString, int udpPort, String serverIp, String aesKey) {
        if (initialized) return ALREADY_INITIALIZED;
        initialized = true;
        return OK;
    }

    public static synchronized int NDT_PPCS_DeInitialize() {
        for (DatagramSocket socket : sockets.values()) socket.close();
        sockets.clear();
        initialized = false;
        return OK;
    }

    /**
     * Sends the command in data[0..size) (up to its first NUL) and returns a handle for the
     * reply, or a negative error.
     */
    public static int NDT_PPCS_SendToByServer(String serverDid, byte[] data, int size, int mode,
                                              String initString, String aesKey) {
        if (!initialized) return NOT_INITIALIZED;
        int len = 0;
        int max = Math.min(size, data.length);
        while (len < max && data[len] != 0) len++;
        try {
            DatagramSocket socket = new DatagramSocket();
            socket.connect(InetAddress.getByName(HOST), Integer.getInteger("ppcs.push.port", DEFAULT_PORT));
            socket.send(new DatagramPacket(data, 0, len));
            int handle = nextHandle.getAndIncrement();
            sockets.put(handle, socket);
            return handle;
        } catch (IOException e) {
            return NOT_REACHABLE;
        }
    }

    /**
     * Waits up to timeoutMs for the reply; copies it into buf (size[0] = its length).
     */
    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        DatagramSocket socket = sockets.get(handle);
        if (socket == null || socket.isClosed()) return HANDLE_CLOSED;
        byte[] in = new byte[Math.max(size[0], 1)];
        DatagramPacket packet = new DatagramPacket(in, in.length);
        try {
            socket.setSoTimeout(Math.max(timeoutMs, 1));
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return TIME_OUT;
        } catch (PortUnreachableException e) {
            return NOT_REACHABLE;
        } catch (IOException e) {
            return socket.isClosed() ? HANDLE_CLOSED : NOT_REACHABLE;
        }
        int n = Math.min(packet.getLength(), buf.length);
        System.arraycopy(in, 0, buf, 0, n);
        size[0] = n;
        return OK;
    }

    public static int NDT_PPCS_CloseHandle(int handle) {
        DatagramSocket socket = sockets.remove(handle);
        if (socket == null) return HANDLE_CLOSED;
        socket.close();
        return OK;
    }
}
