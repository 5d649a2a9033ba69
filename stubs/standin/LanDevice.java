// Stand-in for the cameras on the phone's Wi-Fi, the LAN side of the devices (UDP port 10008), which these machines
// don't have. Loopback only: it listens on one loopback address, and the app's broadcast setting
// (PreferenceUtil.setBroadcastAddress) points at it. Seeded from the "lan" list of the same data file as CloudServer,
// and its "wifi" list (the networks around, with their passwords).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The devices of the data file's {@code lan} list ({@code cid}, {@code mac}; version, os and net come from the
 * account's device of the same cid) answer the app's LAN requests (see engine.ClientUDP for the packets):
 * a ping by the devices whose cid ends with the asked one, an F-ping by every device, with the address they listen
 * on. A device takes a play request (it streams to that call until it is stopped), the stream and mount modes and
 * new Wi-Fi credentials.
 * <p>
 * A device waiting to be set up opens its own hotspot (the entry's {@code hotspot}). It answers a Wi-Fi scan with the
 * networks around, and takes new Wi-Fi credentials only when the password is the network's: it then leaves its
 * hotspot, joins the network and, once it knows its server (a bound device does; SET_SERVER tells a new one), comes
 * online at the cloud stand-in ({@link #setCloud}). A QR code it reads ({@link #readQrCode}) does the same. An upgrade
 * request makes it fetch the files of the URL (the phone's HTTP server), whose first line names the firmware
 * ("... firmware image VERSION"); it then runs that version, acks, and the cloud hears of it.
 */
public class LanDevice {

    public static final int PORT = 10008;
    /**
     * Every QR join takes exactly these two seconds, whereas a real camera's join time varies with
     * the network.
     */
    private static final long JOIN_DELAY_MS = 2000;
    private static final Pattern FIRMWARE = Pattern.compile("firmware image (\\S+)");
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
        String hotspot = "";
        boolean knowsServer;
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** The networks around: ssid -> {password, capabilities}. */
    private final Map<String, String[]> networks = new LinkedHashMap<>();
    private CloudServer cloud;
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
            d.hotspot = o.has("hotspot") ? o.get("hotspot").getAsString() : "";
            d.knowsServer = accountDevices.containsKey(d.cid);
            devices.put(d.cid, d);
        }
        for (JsonElement e : array(root, "wifi")) {
            JsonObject o = e.getAsJsonObject();
            networks.put(o.get("ssid").getAsString(), new String[]{o.has("password") ? o.get("password").getAsString() : "",
                    o.has("capabilities") ? o.get("capabilities").getAsString() : "[ESS]"});
        }
    }

    /** The cloud server the devices log in to. */
    public synchronized void setCloud(CloudServer cloud) {
        this.cloud = cloud;
    }

    /** What a phone here sees: each network {ssid, capabilities}, the devices' open hotspots among them. */
    public synchronized List<String[]> visibleNetworks() {
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : networks.entrySet()) {
            list.add(new String[]{e.getKey(), e.getValue()[1]});
        }
        for (Device d : devices.values()) {
            if (!d.hotspot.isEmpty()) {
                list.add(new String[]{d.hotspot, "[ESS]"});
            }
        }
        return list;
    }

    /**
     * The device's camera reads a QR code of the app: JSON {S: ssid, P: password, A: server ip, PORT, C: bind code};
     * joining the network takes it a moment.
     */
    public void readQrCode(String cid, String text) {
        JsonObject qr = JsonParser.parseString(text).getAsJsonObject();
        Thread joining = new Thread(() -> {
            try {
                Thread.sleep(JOIN_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                Device d = devices.get(cid);
                if (d != null && join(d, qr.get("S").getAsString(), qr.get("P").getAsString())) {
                    d.knowsServer = true;
                    online(d, qr.get("C").getAsString());
                }
            }
        }, "LanDevice-qr");
        joining.setDaemon(true);
        joining.start();
    }

    /** Joins the network when the password is its own; the hotspot closes. */
    private boolean join(Device d, String ssid, String pwd) {
        String[] network = networks.get(ssid);
        // The security type sent with SET_WIFI_REQ is never looked at, and only an exact match
        // with the seeded password decides; a real camera authenticates with the access point
        // instead.
        if (network == null || !network[0].equals(pwd)) {
            return false;
        }
        d.ssid = ssid;
        d.net = 1;
        d.hotspot = "";
        return true;
    }

    private void online(Device d, String random) {
        if (cloud != null && d.knowsServer && d.net != 0) {
            cloud.binding.deviceOnline(d.cid, d.os, d.version, d.net, d.ssid, random);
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
                        boolean joined = join(d, str(a, 3), str(a, 4));
                        reply(from, CloudServer.pack(5, d.cid, joined ? 0 : 1));
                        if (joined) {
                            online(d, null);
                        }
                    }
                    break;
                case 6: // SET_SERVER [6, cid, ip, port]
                    if (!cid.isEmpty() && d.cid.endsWith(cid)) {
                        d.knowsServer = true;
                        online(d, null);
                    }
                    break;
                case 2: // SCAN_WIFI_REQ [2, cid] -> SCAN_WIFI_RSP [3, cid, ssid, rssi, security] for each network
                    if (mine) {
                        for (Map.Entry<String, String[]> n : networks.entrySet()) {
                            String caps = n.getValue()[1];
                            int security = caps.contains("WEP") ? 1 : caps.contains("WPA2") ? 3 : caps.contains("WPA") ? 2 : 0;
                            // Every network is reported at a fixed signal of -50, where a real
                            // camera's scan reports the strength it measures.
                            reply(from, CloudServer.pack(3, d.cid, n.getKey(), -50, security));
                        }
                    }
                    break;
                case 4098: // F_UPGRADE [4098, cid, url] -> F_ACK [4099, cid, mac, 0] once the files are in
                    if (mine) {
                        String url = str(a, 2);
                        Thread upgrade = new Thread(() -> upgrade(d, url, from), "LanDevice-upgrade");
                        upgrade.setDaemon(true);
                        upgrade.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the files of url (a base and comma-separated names: ".../a.bin,b.bin"); each must name its version.
     */
    private void upgrade(Device d, String url, SocketAddress from) {
        String base = url.substring(0, url.lastIndexOf('/') + 1);
        String version = null;
        try {
            for (String name : url.substring(base.length()).split(",")) {
                HttpURLConnection http = (HttpURLConnection) new URL(base + name).openConnection();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.ISO_8859_1))) {
                    // Only the first line of each fetched file is read, for its version; unlike a
                    // real camera, nothing is written to flash, and the device just takes on the
                    // new version.
                    Matcher m = FIRMWARE.matcher(String.valueOf(in.readLine()));
                    if (!m.find()) {
                        return;
                    }
                    version = m.group(1);
                }
            }
        } catch (IOException e) {
            System.err.println("LanDevice: upgrade " + url + ": " + e);
            return;
        }
        synchronized (this) {
            d.version = version;
            try {
                reply(from, CloudServer.pack(4099, d.cid, d.mac, 0));
            } catch (IOException e) {
                return;
            }
            if (cloud != null && d.knowsServer) {
                cloud.binding.versionChanged(d.cid, version, d.net);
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
