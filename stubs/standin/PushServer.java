// Stand-in for the TOCO push servers (query and subscribe servers of the CS2 PPCS push service) that the app reaches
// through the NDT stand-in (com.ndt.ppcs_api.NDT_API): one UDP server on 127.0.0.1 answering every server DID. Its
// port goes to the NDT stand-in in the system property "ppcs.push.port".
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each datagram is one command "K=V&K=V&...": a query "DID=..&" is answered with the device group's subscribe servers
 * "RET=OK&Subs=N,did1,..&UTCT=0x..&"; "ACT=Subscribe" / "ACT=UnSubscribe" (DID, CH, AG agent FCM or DPS, APP, INFO
 * the push token, UTCT the app's idea of the server time) keep or drop the subscription and are answered
 * "RET=OK&UTCT=0x..&", or "RET=TIME&.." when UTCT is more than five minutes off.
 */
public class PushServer {
    private static final String[] TOSEE_SERVERS = {"TOSEESS-000001-STAND", "TOSEESS-000002-STAND"};
    private static final String[] TOUSA_SERVERS = {"TOUSASS-000001-STAND"};

    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    private DatagramSocket socket;

    /**
     * Listens on 127.0.0.1 (port 0: a free one), points the NDT stand-in at it and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        DatagramSocket s = socket;
        Thread t = new Thread(() -> serve(s), "PushServer");
        t.setDaemon(true);
        t.start();
        System.setProperty("ppcs.push.port", String.valueOf(s.getLocalPort()));
        return s.getLocalPort();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * The subscriptions, as "DID/CH/agent/app/token".
     */
    public synchronized List<String> subscriptions() {
        return new ArrayList<>(subscriptions.values());
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                s.receive(in);
                byte[] reply = answer(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    synchronized String answer(String command) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : command.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        String time = "UTCT=0x" + Long.toHexString(now) + "&";
        String did = fields.getOrDefault("DID", "");
        String act = fields.get("ACT");
        if (did.isEmpty()) {
            return "RET=ERR&" + time;
        }
        if (act == null) {
            String[] servers = did.contains("TOUSA") ? TOUSA_SERVERS : TOSEE_SERVERS;
            return "RET=OK&Subs=" + servers.length + "," + String.join(",", servers) + "&" + time;
        }
        String utct = fields.getOrDefault("UTCT", "0x0");
        if (Math.abs(Long.parseLong(utct.substring(2), 16) - now) > 300) {
            return "RET=TIME&" + time;
        }
        String key = did + "/" + fields.get("CH") + "/" + fields.get("AG");
        if ("Subscribe".equals(act)) {
            subscriptions.put(key, key + "/" + fields.get("APP") + "/" + fields.get("INFO"));
        } else if ("UnSubscribe".equals(act)) {
            subscriptions.remove(key);
        }
        return "RET=OK&" + time;
    }
}
