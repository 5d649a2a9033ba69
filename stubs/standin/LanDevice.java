// Stand-in for the cameras on the phone's Wi-Fi, the LAN side of the devices (UDP port 10008), which these machines
// don't have. Loopback only: it listens on one loopback address, and the app's broadcast setting
// (PreferenceUtil.setBroadcastAddress) points at it. Seeded from the "lan" list of the same data file as CloudServer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices of the data file's {@code lan} list ({@code cid}, {@code mac}; version, os and net come from the
 * account's device of the same cid) answer the app's LAN requests (see engine.ClientUDP for the packets):
 * a ping by the devices whose cid ends with the asked one, an F-ping by every device, with the address they listen
 * on. A device takes a play request (it streams to that call until it is stopped), the stream and mount modes and
 * new Wi-Fi credentials.
 */
public class LanDevice {

    public static final int PORT = 10008;
    private static final MessagePack MSGPACK = new MessagePack();

    private static final class Device {
        String cid;
        String mac;
        String version;
        int os;
        int net;
        /**
         * The call the device streams to, -1 when it does not.
         */
        int callId = -1;
        int streamMode = -1;
        int mountMode = -1;
        String ssid = "";
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private DatagramSocket socket;
    private String host;

    public LanDevice(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        Map<String, JsonObject> accountDevices = new LinkedHashMap<>();
        for (JsonElement account : array(root, "accounts")) {
            for (JsonElement scene : array(account.getAsJsonObject(), "scenes")) {
                for (JsonElement dev : array(scene.getAsJsonObject(), "devices")) {
                    accountDevices.put(dev.getAsJsonObject().get("cid").getAsString(), dev.getAsJsonObject());
                }
            }
        }
        for (JsonElement e : array(root, "lan")) {
            JsonObject o = e.getAsJsonObject();
            Device d = new Device();
            d.cid = o.get("cid").getAsString();
            d.mac = o.has("mac") ? o.get("mac").getAsString() : "";
            JsonObject account = accountDevices.getOrDefault(d.cid, o);
            d.version = account.has("version") ? account.get("version").getAsString() : "";
            d.os = account.has("os") ? account.get("os").getAsInt() : 0;
            d.net = account.has("net") ? account.get("net").getAsInt() : 1;
            devices.put(d.cid, d);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    public static LanDevice fromFile(String path) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new LanDevice(reader);
        }
    }

    /**
     * Listens on host (a loopback address), port 10008; the app's broadcasts go there.
     */
    public synchronized void start(String host) throws IOException {
        this.host = host;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), PORT));
        DatagramSocket s = socket;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!s.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    s.receive(packet);
                    onPacket(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
                } catch (IOException e) {
                    // closed
                } catch (RuntimeException e) {
                    System.err.println("LanDevice: bad packet " + e);
                }
            }
        }, "LanDevice");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized String address() {
        return host;
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * The call the device streams to, -1 when it does not stream.
     */
    public synchronized int streamingTo(String cid) {
        Device d = devices.get(cid);
        return d == null ? -1 : d.callId;
    }

    public synchronized int streamMode(String cid) {
        Device d = devices.get(cid);
        return d == null ? -1 : d.streamMode;
    }

    public synchronized int mountMode(String cid) {
        Device d = devices.get(cid);
        return d == null ? -1 : d.mountMode;
    }

    public synchronized String ssid(String cid) {
        Device d = devices.get(cid);
        return d == null ? "" : d.ssid;
    }

    private synchronized void onPacket(byte[] data, SocketAddress from) throws IOException {
        ArrayValue a = MSGPACK.createBufferUnpacker(data).readValue().asArrayValue();
        int msgId = a.get(0).asIntegerValue().getInt();
        String cid = a.get(1).asRawValue().getString();
        for (Device d : devices.values()) {
            boolean mine = !cid.isEmpty() && d.cid.equals(cid);
            switch (msgId) {
                case 0: // PING [0, cid]
                    if (!cid.isEmpty() && d.cid.endsWith(cid)) {
                        reply(from, CloudServer.pack(1, d.cid, d.net));
                    }
                    break;
                case 4109: // F_PING [4109, cid]
                    reply(from, CloudServer.pack(4110, d.cid, d.mac, d.version, host, PORT, d.os, d.net));
                    break;
                case 4096: // F_PLAY [4096, cid, mac, addr, callId]
                    if (mine && d.mac.equals(str(a, 2))) {
                        d.callId = a.get(4).asIntegerValue().getInt();
                    }
                    break;
                case 4097: // F_STOP [4097, cid, mac, callId]
                    if (mine && d.callId == a.get(3).asIntegerValue().getInt()) {
                        d.callId = -1;
                    }
                    break;
                case 8: // SET_MOUNT_MODE [8, cid, mode]
                    if (mine) {
                        d.mountMode = a.get(2).asIntegerValue().getInt();
                    }
                    break;
                case 9: // SET_STREAM_MODE [9, cid, mode]
                    if (mine) {
                        d.streamMode = a.get(2).asIntegerValue().getInt();
                    }
                    break;
                case 4: // SET_WIFI_REQ [4, cid, security, ssid, pwd] -> SET_WIFI_RSP [5, cid, result]
                    if (!cid.isEmpty() && d.cid.endsWith(cid)) {
                        d.ssid = str(a, 3);
                        reply(from, CloudServer.pack(5, d.cid, 0));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static String str(ArrayValue a, int index) {
        return index < a.size() && a.get(index).isRawValue() ? a.get(index).asRawValue().getString() : "";
    }

    private void reply(SocketAddress to, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
