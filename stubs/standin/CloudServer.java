// Stand-in for the vendor cloud server and the devices behind it, which the app reaches through the native library
// (here the Java stand-in com.talririo.publicApi.JniPlay). Loopback only; seeded from a JSON data file (seed.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's cloud server: accounts, sessions, scenes with their devices, device properties (DP),
 * feedback. Each frame on the TCP link is a 4-byte big-endian length and one msgpack array
 * {@code [msgId, caller, callee, ...]}. Requests are read by position (the @Index order of the
 * app's request classes) and replies are written in the order of the app's reply classes; the
 * server does not use the app's classes, it is the other side of the wire.
 *
 * <p>Replies that come from a device carry the device cid as caller; DP-family replies
 * (20201/20203/20209/20211/20224) carry it as callee too, since the app reads it from either.
 */
public class CloudServer {

    /**
     * Answers one request id (see {@link #on}).
     */
    public interface RequestHandler {
        void handle(CloudServer server, Client client, ArrayValue request) throws IOException;
    }

    private static final MessagePack MSGPACK = new MessagePack();
    private static final int RET_OK = 0;
    private static final int RET_PASSWORD_WRONG = 161;
    private static final int RET_NO_ACCOUNT = 182;
    private static final int RET_CODE_WRONG = 180;
    private static final int RET_FAILED = 1;
    /**
     * The native library's own call set-up with the server (not an app message; see JniPlay): [PEER_CALL, cid] is
     * answered [PEER_CALL, cid, cause], cause 0 when the account's device is online, else 100 (peer not there).
     */
    public static final int PEER_CALL = 0x7F000001;

    private final Random random = new Random();
    private final Map<Integer, RequestHandler> handlers = new HashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();

    // state, guarded by this
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Map<Integer, List<DpValue>>> dps = new HashMap<>();
    private final Map<String, JsonObject> histories = new HashMap<>();
    private final Map<String, Long> historyPlayTimes = new HashMap<>();
    private int httpPort;
    private int heartbeat = 30;
    private String deactivateCode = "123456";
    private JsonObject appVersion = new JsonObject();
    private CloudServices cloud;
    private JsonObject firmware = new JsonObject();
    private AiStore ai;

    private ServerSocket serverSocket;

    public CloudServer(Reader seed) {
        load(JsonParser.parseReader(seed).getAsJsonObject());
    }

    public static CloudServer fromFile(String path) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new CloudServer(reader);
        }
    }

    /**
     * args: dataFile [port]; port 0 or none picks a free one.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CloudServer dataFile [port]");
            System.exit(2);
        }
        CloudServer server = fromFile(args[0]);
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CloudServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- network

    /**
     * Listens on 127.0.0.1; returns the port.
     */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Client client = new Client(socket.accept());
                    clients.add(client);
                    client.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "CloudServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized int getPort() {
        return serverSocket == null ? 0 : serverSocket.getLocalPort();
    }

    public void stop() {
        synchronized (this) {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                serverSocket = null;
            }
        }
        for (Client client : clients) {
            client.close();
        }
        clients.clear();
    }

    /**
     * One app link and its session.
     */
    public class Client {
        private final Socket socket;
        private final DataOutputStream out;
        private volatile String account;
        private volatile String session;
        private volatile boolean thirdParty;
        private int feedbackDelivered;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public String session() {
            return session == null ? "" : session;
        }

        public synchronized void send(byte[] frame) {
            try {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void start() {
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int length = in.readInt();
                        byte[] frame = new byte[length];
                        in.readFully(frame);
                        received.add(frame);
                        onFrame(this, frame);
                    }
                } catch (EOFException e) {
                    // link closed by the app
                } catch (IOException e) {
                    // link closed
                } finally {
                    close();
                }
            }, "CloudServer-client");
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * The address the app connected to (as the server sees it).
         */
        String connectedHost() {
            return socket.getLocalAddress().getHostAddress();
        }

        String account() {
            return account;
        }
    }

    private void onFrame(Client client, byte[] frame) {
        ArrayValue request;
        int msgId;
        try {
            Value value = MSGPACK.createBufferUnpacker(frame).readValue();
            request = value.asArrayValue();
            msgId = (int) i(request, 0);
        } catch (Exception e) {
            System.err.println("CloudServer: bad frame " + e);
            return;
        }
        try {
            synchronized (this) {
                RequestHandler handler = handlers.get(msgId);
                if (handler != null) {
                    handler.handle(this, client, request);
                    return;
                }
            }
            boolean isLogin = msgId == 1012 || msgId == 1014 || msgId == 1052 || msgId == 1054;
            if (!isLogin && client.session == null) {
                System.err.println("CloudServer: request " + msgId + " without a session, dropped");
                return;
            }
            synchronized (this) {
                answer(client, msgId, request);
            }
        } catch (Exception e) {
            System.err.println("CloudServer: request " + msgId + " failed: " + e);
            e.printStackTrace();
        }
    }

    private void answer(Client c, int msgId, ArrayValue r) throws IOException {
        switch (msgId) {
            case 1012:
            case 1014:
            case 1052:
            case 1054:
                login(c, msgId, r);
                break;
            case 1004: // MsgClientLogout
                c.session = null;
                c.account = null;
                break;
            case 1113: // MsgCidSetToken [1113, caller, callee, token, bundleId, serviceType]
                // the push token: nothing here sends pushes by it
                break;
            case 16324:
                serviceUrl(c, r);
                break;
            case 16218: // ClientSceneCidListReq [16218, caller, callee, seq]
                c.send(sceneList(account(c), l(r, 3)));
                break;
            case 20212:
                multiData(c, r);
                break;
            case 1032:
                enableScene(c, r);
                break;
            case 20200:
                queryDp(c, r);
                break;
            case 20202:
                setDp(c, r);
                break;
            case 20208:
                MessageStore.queryList(this, c, r);
                break;
            case 20204:
                MessageStore.delete(this, c, r);
                break;
            case 20224:
                forwardDp(c, r);
                break;
            case 20260:
                universal(c, r);
                break;
            case 16306: // ClientGetAWSCredentialsReq
            case 17204: // AttributeReq
                cloud.answer(c, msgId, r);
                break;
            case 1066:
                deviceInfo(c, r);
                break;
            case 118:
                sdcardFormat(c, r);
                break;
            case 1018:
                unbind(c, r);
                break;
            case 1058: // MsgCidGetReq [1058, caller, callee, cid]
                c.send(deviceConfig(c, 1059, s(r, 3), RET_OK));
                break;
            case 1056:
                setDeviceConfig(c, r);
                break;
            case 1020:
                setAlias(c, r);
                break;
            case 1024: // MsgGetAccountinfoReq [1024, caller, callee] -> AccountInfo [1025, caller, callee, ret, wechatOpenid]
                c.send(pack(1025, "", c.session(), RET_OK, account(c).wechatOpenid));
                break;
            case 1087:
                hasMobile(c, r);
                break;
            case 1116: // MsgDevGYROCfgReq [1116, caller, callee, cid, key]
                gyroConfig(c, s(r, 3), s(r, 4), null);
                break;
            case 1118: // MsgDevGYROCfgSet [1118, caller, cid, key, mode]
                gyroConfig(c, s(r, 2), s(r, 3), s(r, 4));
                break;
            case 17206: // AppVersionReq [17206, caller, callee, seq]
                c.send(pack(17207, "", c.session(), l(r, 3), RET_OK, str(appVersion, "appName", ""),
                        str(appVersion, "versionUpgrade", ""), num(appVersion, "os", 1), num(appVersion, "os2", 0)));
                break;
            case 17102:
                sendFeedback(c, r);
                break;
            case 17100:
                getFeedback(c, r);
                break;
            case 16016:
                deactivateCode(c, r);
                break;
            case 16004:
                checkCode(c, r);
                break;
            case 16014:
                deactivateAccount(c, r);
                break;
            case 27:
                historyBits(c, r);
                break;
            case 3204:
                checkVersion(c, r);
                break;
            case 33: // MsgPlayHistoryReq [33, caller, callee, cid, time]: where the device's history link plays from
                historyPlayTimes.put(s(r, 3), l(r, 4));
                break;
            case PEER_CALL:
                peerCall(c, r);
                break;
            default:
                if (!binding.answer(c, msgId, r)) {
                    System.err.println("CloudServer: no answer for request " + msgId);
                }
                break;
        }
    }

    // ---------------------------------------------------------------- requests

    /**
     * ClientLoginReq [id, caller, callee, account, pass, sessid] -> LoginRsp
     * [id + 1, caller, callee, ret, account, sessid, is_safe, msg_count, is_upgrade, url].
     */
    private void login(Client c, int msgId, ArrayValue r) {
        String name = s(r, 3);
        String pass = s(r, 4);
        String oldSession = s(r, 5);
        boolean thirdParty = msgId == 1052 || msgId == 1054;
        Account a = accounts.get(name);
        int ret = RET_OK;
        if (a == null) {
            ret = RET_NO_ACCOUNT;
        } else if (!thirdParty && !a.passwordMatches(pass)) {
            ret = RET_PASSWORD_WRONG;
        }
        if (ret != RET_OK) {
            c.send(pack(msgId + 1, "", "", ret, name, "", 0, 0, 0, ""));
            return;
        }
        String session = msgId == 1014 && !oldSession.isEmpty() ? oldSession : newSession();
        c.account = a.name;
        c.session = session;
        c.thirdParty = thirdParty;
        c.feedbackDelivered = 0;
        c.send(pack(msgId + 1, "", session, RET_OK, a.name, session, a.isSafe, a.msgCount, a.isUpgrade, a.url));
        // after a login the server hands the account's scenes and devices to the client (16219)
        c.send(sceneList(a, 0));
        if (httpPort > 0) {
            // the server then tells the app its http server (18)
            c.send(serverConfigPush(heartbeat, "127.0.0.1", httpPort));
        }
        cloud.loggedIn(c);
    }

    /**
     * MIDClientGetServiceUrlReq [16324, caller, callee, seq, account, password, countryCode, flag]
     * -> [16325, caller, callee, seq, ret, url, countryCode, modifyTimes]. flag 1 sets the region.
     */
    private void serviceUrl(Client c, ArrayValue r) {
        Account a = account(c);
        String country = s(r, 6);
        if (i(r, 7) == 1 && binding.areaChangeRefused(a.modifyTimes)) {
            c.send(pack(16325, "", c.session(), l(r, 3), DeviceBinding.RET_AREA_LIMIT, "", a.countryCode, a.modifyTimes));
            return;
        }
        if (i(r, 7) == 1) {
            a.countryCode = country;
            a.modifyTimes++;
        } else if (a.countryCode.isEmpty()) {
            a.countryCode = country;
        }
        // The service URL in the reply is just the local address this socket was reached on,
        // whatever country code is asked for, so every region leads back to this same server.
        c.send(pack(16325, "", c.session(), l(r, 3), RET_OK, c.connectedHost(), a.countryCode, a.modifyTimes));
    }

    /**
     * [16219, caller, callee, seq, ret, time, [[scene_id, scene_name, image_id, mode, vid, enable,
     * [[cid, alias, os, sn, share_account, vid, version, net, netName, sdcard, err, is_recv_warn,
     * noAnswerBC, face_count]...]]...]]
     */
    private byte[] sceneList(Account a, long seq) {
        List<Object> scenes = new ArrayList<>();
        for (Scene scene : a.scenes) {
            List<Object> devices = new ArrayList<>();
            for (Device d : scene.devices) {
                devices.add(list(d.cid, d.alias, d.os, d.sn, d.shareAccount, d.vid, d.version, d.net, d.netName,
                        d.sdcard, d.err, d.isRecvWarn, d.noAnswerBC, d.faceCount));
            }
            scenes.add(list(scene.id, scene.name, scene.imageId, scene.mode, scene.vid, scene.enable, devices));
        }
        return pack(16219, "", "", seq, RET_OK, a.listTime, scenes);
    }

    /**
     * MIDRobotGetMultiDataReq [20212, caller, callee, seq, limit, asc, {cid: [[id, version]...]}]
     * -> [20213, caller, callee, seq, {cid: {id: [[version, value]...]}}].
     */
    private void multiData(Client c, ArrayValue r) {
        int limit = (int) i(r, 4);
        boolean asc = bool(r, 5);
        Map<Object, Object> result = new LinkedHashMap<>();
        if (r.size() > 6 && r.get(6).isMapValue()) {
            for (Map.Entry<Value, Value> entry : r.get(6).asMapValue().entrySet()) {
                String cid = string(entry.getKey());
                result.put(cid, dpMap(cid, entry.getValue(), limit, asc));
            }
        }
        c.send(pack(20213, "", c.session(), l(r, 3), result));
    }

    /**
     * MsgEnableSceneReq [1032, caller, callee, account, scene_id] -> MsgEnableSceneRsp
     * [1033, caller, callee, ret, scene_id]; the account's other sessions get 16503
     * [16503, caller, callee, seq, ret, scene_id].
     */
    private void enableScene(Client c, ArrayValue r) {
        Account a = account(c);
        int sceneId = (int) i(r, 4);
        boolean found = false;
        for (Scene scene : a.scenes) {
            found |= scene.id == sceneId;
        }
        if (!found) {
            c.send(pack(1033, "", c.session(), RET_FAILED, sceneId));
            return;
        }
        for (Scene scene : a.scenes) {
            scene.enable = scene.id == sceneId ? 1 : 0;
        }
        c.send(pack(1033, "", c.session(), RET_OK, sceneId));
        for (Client other : sessionsOf(a.name)) {
            if (other != c) {
                other.send(pack(16503, "", other.session(), 0L, RET_OK, sceneId));
            }
        }
    }

    /**
     * QueryDP [20200, caller, cid, seq, limit, asc, [[id, version]...]] -> QueryDPRsp
     * [20201, cid, cid, seq, {id: [[version, value]...]}].
     */
    private void queryDp(Client c, ArrayValue r) {
        String cid = s(r, 2);
        Map<Object, Object> map = dpMap(dpKey(c, cid), r.size() > 6 ? r.get(6) : null, (int) i(r, 4), bool(r, 5));
        c.send(pack(20201, cid, cid, l(r, 3), map));
    }

    /**
     * SetDP [20202, caller, cid, seq, [[id, version, value]...]] -> SetDPRsp
     * [20203, cid, cid, seq, [[id, ret]...]]; the account's other sessions get ReceivedDP
     * [20211, cid, cid, seq, [[id, version, value]...]].
     */
    private void setDp(Client c, ArrayValue r) {
        String cid = s(r, 2);
        List<Object> rets = new ArrayList<>();
        List<Object> stored = new ArrayList<>();
        for (Value item : arr(r, 4)) {
            ArrayValue dp = item.asArrayValue();
            int id = (int) i(dp, 0);
            long version = l(dp, 1) == 0 ? System.currentTimeMillis() : l(dp, 1);
            byte[] value = bytes(dp, 2);
            storeDp(dpKey(c, cid), id, version, value);
            rets.add(list(id, RET_OK));
            stored.add(list(id, version, value));
        }
        c.send(pack(20203, cid, cid, l(r, 3), rets));
        byte[] sync = pack(20211, cid, cid, 0L, stored);
        for (Client other : sessionsOf(c.account)) {
            if (other != c) {
                other.send(sync);
            }
        }
    }

    /**
     * MsgForwardDP [20224, caller, cid, seq, action, [[id, version, value]...]]; the device answers
     * with the same id and layout, caller = cid. Low nibble of action: 1 set (stored, echoed),
     * 2 get (the stored newest values of the ids asked for; 521 asks for a live picture, answered as 522).
     */
    private void forwardDp(Client c, ArrayValue r) {
        String cid = s(r, 2);
        int action = (int) i(r, 4);
        List<Object> list = new ArrayList<>();
        for (Value item : arr(r, 5)) {
            ArrayValue dp = item.asArrayValue();
            int id = (int) i(dp, 0);
            if ((action & 0x0f) == 1) {
                long version = l(dp, 1) == 0 ? System.currentTimeMillis() : l(dp, 1);
                storeDp(cid, id, version, bytes(dp, 2));
                list.add(list(id, version, bytes(dp, 2)));
            } else if (id == 521) {
                // the device takes a live picture: 522 {ret, ossType, time, url}, the picture served by the http stand-in
                long now = System.currentTimeMillis();
                list.add(list(522, now, packValue(list(httpPort > 0 ? RET_OK : RET_FAILED, 0, now / 1000,
                        "http://127.0.0.1:" + httpPort + "/live/" + cid + ".png"))));
            } else {
                List<DpValue> values = dps.getOrDefault(cid, Collections.emptyMap()).get(id);
                if (values != null && !values.isEmpty()) {
                    list.add(list(id, values.get(0).version, values.get(0).value));
                }
            }
        }
        c.send(pack(20224, cid, cid, l(r, 3), action, list));
    }

    /**
     * UniversalMsg.Request [20260, caller, callee, seq, typeID, req] -> UniversalMsg.Respone
     * [20261, callee, session, seq, typeID, rsp]: the cloud part's types from {@link CloudServices}, the AI face
     * service's types (AiStore), others nil.
     */
    private void universal(Client c, ArrayValue r) throws IOException {
        if (cloud.universal(c, r)) {
            return;
        }
        int type = (int) i(r, 4);
        byte[] rsp = AiStore.answers(type) ? ai.universal(account(c).name, c.connectedHost(), type, bytes(r, 5)) : packValue(null);
        c.send(pack(20261, s(r, 2), c.session(), l(r, 3), type, rsp));
    }

    /**
     * RequestMessage.MsgDeviceInfoReq [1066, caller, cid] -> MsgStatusSdcardToClient
     * [1067, cid, callee, storage, used] (KB).
     */
    private void deviceInfo(Client c, ArrayValue r) {
        String cid = s(r, 2);
        Device d = device(cid);
        c.send(pack(1067, cid, c.session(), d == null ? 0L : d.storage, d == null ? 0L : d.used));
    }

    /**
     * MsgCidSdcardFormat [118, caller, cid] -> MsgCidSdcardFormatRsp [119, cid, callee, sdcard, err];
     * the card is empty afterwards.
     */
    private void sdcardFormat(Client c, ArrayValue r) {
        String cid = s(r, 2);
        Device d = device(cid);
        if (d == null || d.sdcard == 0) {
            c.send(pack(119, cid, c.session(), 0, d == null ? RET_FAILED : d.err));
            return;
        }
        d.used = 0;
        d.err = 0;
        c.send(pack(119, cid, c.session(), 1, 0));
    }

    /**
     * RequestMessage.MsgUnbindCidReq [1018, caller, callee, cid] -> MsgUnbindCidRsp
     * [1019, caller, callee, ret, cid]; then the new scene list (16219) goes to the account's sessions.
     */
    private void unbind(Client c, ArrayValue r) {
        Account a = account(c);
        String cid = s(r, 3);
        boolean removed = false;
        for (Scene scene : a.scenes) {
            removed |= scene.devices.removeIf(d -> d.cid.equals(cid));
        }
        c.send(pack(1019, "", c.session(), removed ? RET_OK : RET_FAILED, cid));
        if (removed) {
            a.listTime = System.currentTimeMillis();
            byte[] list = sceneList(a, 0);
            for (Client client : sessionsOf(a.name)) {
                client.send(list);
            }
        }
    }

    /**
     * MsgDeviceConfig [id, cid, callee, ret, cid, vid, warn_enable, auto_record, direction, led, isNTSC,
     * isMobile, location, timezonestr] from the device's "config" of the data file and what was set since;
     * location is the id of the scene holding the device; a setting never made is -1. A device not in the account is
     * refused.
     */
    private byte[] deviceConfig(Client c, int id, String cid, int ret) {
        Device d = owners(cid).get(c.account);
        if (d == null) {
            return pack(id, cid, c.session(), RET_FAILED, cid, 0, 0, 0, 0, 0, 0, 0, 0, "");
        }
        JsonObject k = d.config;
        return pack(id, cid, c.session(), ret, cid, d.vid, num(k, "warn_enable", -1), num(k, "auto_record", -1),
                num(k, "direction", -1), num(k, "led", -1), num(k, "isNTSC", -1), num(k, "isMobile", -1),
                sceneOf(account(c), cid).id, str(k, "timezonestr", ""));
    }

    /**
     * MsgCidSetReq [1056, caller, callee, cid, warn_enable, warn_begin_time, warn_end_time, warn_week, led,
     * sound, direction, timezonestr, sound_long, sensitivity, auto_record, location, isMobile, isNTSC] ->
     * 1057 (as 1059). -1 (or "") leaves a setting; a new location moves the device to that scene of the
     * account, whose sessions then get the new scene list (16219); an unknown scene is refused.
     */
    private void setDeviceConfig(Client c, ArrayValue r) {
        String cid = s(r, 3);
        Account a = account(c);
        Device d = owners(cid).get(c.account);
        int location = (int) i(r, 15);
        Scene to = null;
        for (Scene scene : a.scenes) {
            to = scene.id == location ? scene : to;
        }
        if (d == null || (location != -1 && to == null)) {
            c.send(deviceConfig(c, 1057, cid, RET_FAILED));
            return;
        }
        for (int k = 0; k < CONFIG_FIELDS.length; k++) {
            Value v = r.get(4 + k);
            if (v.isRawValue() ? !string(v).isEmpty() : i(r, 4 + k) != -1) {
                d.config.add(CONFIG_FIELDS[k], v.isRawValue() ? new JsonPrimitive(string(v)) : new JsonPrimitive(i(r, 4 + k)));
            }
        }
        d.vid++;
        Scene from = sceneOf(a, cid);
        if (to != null && to != from) {
            from.devices.remove(d);
            to.devices.add(d);
            a.listTime = System.currentTimeMillis();
        }
        c.send(deviceConfig(c, 1057, cid, RET_OK));
        if (to != null && to != from) {
            push(a.name, sceneList(a, 0));
        }
    }

    /** Field names of MsgCidSetReq from index 4 on (location is answered from the scene holding the device). */
    private static final String[] CONFIG_FIELDS = {"warn_enable", "warn_begin_time", "warn_end_time", "warn_week",
            "led", "sound", "direction", "timezonestr", "sound_long", "sensitivity", "auto_record", "location",
            "isMobile", "isNTSC"};

    /**
     * MsgSetCidAliasReq [1020, caller, callee, cid, alias] -> MsgSetCidAliasRsp [1021, cid, callee, ret, alias];
     * the alias is in the scene list from then on.
     */
    private void setAlias(Client c, ArrayValue r) {
        Device d = owners(s(r, 3)).get(c.account);
        if (d != null) {
            d.alias = s(r, 4);
        }
        c.send(pack(1021, s(r, 3), c.session(), d == null ? RET_FAILED : RET_OK, d == null ? "" : d.alias));
    }

    /**
     * MsgDeviceHasMobileReq [1087, caller, callee, cid] -> MsgDeviceHasMobileRsp [1088, cid, callee, ret,
     * isMobile]: 1 when the device's config says it has a SIM card ("hasMobile").
     */
    private void hasMobile(Client c, ArrayValue r) {
        Device d = owners(s(r, 3)).get(c.account);
        c.send(pack(1088, s(r, 3), c.session(), d == null ? RET_FAILED : RET_OK,
                d == null ? 0 : num(d.config, "hasMobile", 0)));
    }

    /**
     * Gyro/mount config of a panorama device, read (mode null) or set: [1117, cid, callee, ret, key, value];
     * "tly" is the mount mode as digits, "round" the JSON of its lens circle, both from the device's config.
     * An unknown device or key is refused.
     */
    private void gyroConfig(Client c, String cid, String key, String mode) {
        Device d = owners(cid).get(c.account);
        boolean known = d != null && d.config.has(key);
        if (known && mode != null) {
            d.config.addProperty(key, mode);
        }
        JsonElement value = known ? d.config.get(key) : null;
        c.send(pack(1117, cid, c.session(), known ? RET_OK : RET_FAILED, key,
                value == null ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString()));
    }

    /**
     * MsgSendFeedbackReq [17102, caller, callee, seq, time, content, isLog, regType] -> ack
     * [17103, caller, callee, seq, ret].
     */
    private void sendFeedback(Client c, ArrayValue r) {
        account(c).feedback.add(s(r, 5));
        c.send(pack(17103, "", c.session(), l(r, 3), RET_OK));
    }

    /**
     * MsggetFeedbackReq [17100, caller, callee, seq] -> MsgQueryFeedbackRsp
     * [17101, caller, callee, seq, ret, [[content, time, imgUrl]...]]: the replies this session has
     * not had yet.
     */
    private void getFeedback(Client c, ArrayValue r) {
        Account a = account(c);
        List<Object> list = new ArrayList<>();
        for (int k = c.feedbackDelivered; k < a.replies.size(); k++) {
            Reply reply = a.replies.get(k);
            list.add(list(reply.content, reply.time, reply.imgUrl));
        }
        c.feedbackDelivered = a.replies.size();
        c.send(pack(17101, "", c.session(), l(r, 3), RET_OK, list));
    }

    /**
     * DeactivateCodeReq [16016, caller, callee, seq, account] -> DeactivateCodeRsp
     * [16017, caller, callee, seq, ret, token].
     */
    private void deactivateCode(Client c, ArrayValue r) {
        Account a = account(c);
        a.deactivateToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        a.codeChecked = false;
        c.send(pack(16017, "", c.session(), l(r, 3), RET_OK, a.deactivateToken));
    }

    /**
     * CheckCodeReq [16004, caller, callee, seq, account, code, token] -> CheckCodeRsp
     * [16005, caller, callee, seq, ret]; ret 0 only for the data file's code and the token handed out.
     */
    private void checkCode(Client c, ArrayValue r) {
        Account a = account(c);
        boolean ok = deactivateCode.equals(s(r, 5)) && a.deactivateToken != null
                && a.deactivateToken.equals(s(r, 6));
        a.codeChecked = ok;
        // The code is compared with one fixed value, the same for every account: the data file's
        // deactivateCode, else the default in the field. Nothing here sends a code to the user.
        c.send(pack(16005, "", c.session(), l(r, 3), ok ? RET_OK : RET_CODE_WRONG));
    }

    /**
     * DeactivateAccountReq [16014, caller, callee, seq, token] -> DeactivateAccountRsp
     * [16015, caller, callee, seq, ret]. Needs the checked code's token, except for third-party
     * logins (they have no code). The account is removed.
     */
    private void deactivateAccount(Client c, ArrayValue r) {
        Account a = account(c);
        boolean ok = c.thirdParty || (a.codeChecked && s(r, 4).equals(a.deactivateToken));
        if (ok) {
            accounts.remove(a.name);
        }
        c.send(pack(16015, "", c.session(), l(r, 3), ok ? RET_OK : RET_FAILED));
    }

    /**
     * HistoryBitReq [27, caller, callee, cid, timeBegin, type, days] -> HistoryBitRsp
     * [28, cid, callee, {begin: [[video, mode]...]}] from the data file's "history" of the cid.
     * (27 from the server is the "connection reset" push; from the app it is this request.)
     */
    private void historyBits(Client c, ArrayValue r) {
        String cid = s(r, 3);
        Map<Object, Object> map = new LinkedHashMap<>();
        JsonObject history = histories.get(cid);
        if (history != null) {
            for (Map.Entry<String, JsonElement> e : history.entrySet()) {
                map.put(Integer.parseInt(e.getKey()), json(e.getValue()));
            }
        }
        c.send(pack(28, cid, c.session(), map));
    }

    // ---------------------------------------------------------------- DP state

    /**
     * DP values stored under the cid; an empty callee means the account's own values.
     */
    private String dpKey(Client c, String cid) {
        return cid.isEmpty() && c.account != null ? c.account : cid;
    }

    /**
     * {id: [[version, value]...]} for [[id, version]...]: every id asked for, with up to limit values
     * (limit <= 0: all); desc: newest first older than version (0 = from the newest), asc: oldest
     * first newer than version.
     */
    private Map<Object, Object> dpMap(String cid, Value query, int limit, boolean asc) {
        Map<Object, Object> map = new LinkedHashMap<>();
        if (query == null || !query.isArrayValue()) {
            return map;
        }
        Map<Integer, List<DpValue>> byId = dps.getOrDefault(cid, Collections.emptyMap());
        for (Value item : query.asArrayValue()) {
            ArrayValue q = item.asArrayValue();
            int id = (int) i(q, 0);
            long version = l(q, 1);
            List<DpValue> values = new ArrayList<>(byId.getOrDefault(id, Collections.emptyList()));
            if (asc) {
                Collections.reverse(values);
            }
            List<Object> out = new ArrayList<>();
            for (DpValue v : values) {
                boolean inRange = version == 0 || (asc ? v.version > version : v.version < version);
                if (inRange && (limit <= 0 || out.size() < limit)) {
                    out.add(list(v.version, v.value));
                }
            }
            map.put(id, out);
        }
        return map;
    }

    private void storeDp(String cid, int id, long version, byte[] value) {
        List<DpValue> values = dps.computeIfAbsent(cid, k -> new HashMap<>()).computeIfAbsent(id, k -> new ArrayList<>());
        values.removeIf(v -> v.version == version);
        int at = 0;
        while (at < values.size() && values.get(at).version > version) {
            at++;
        }
        values.add(at, new DpValue(version, value));
        mirrorDp(cid, id, value);
    }

    /**
     * Keeps the device row of the scene list in step with the DPs it shows.
     */
    private void mirrorDp(String cid, int id, byte[] bytes) {
        Device d = device(cid);
        if (d == null) {
            return;
        }
        try {
            Value v = MSGPACK.createBufferUnpacker(bytes).readValue();
            switch (id) {
                case 201: // [net, ssid]
                    d.net = (int) i(v.asArrayValue(), 0);
                    d.netName = s(v.asArrayValue(), 1);
                    break;
                case 204: // [err, hasSdcard]
                    d.err = (int) i(v.asArrayValue(), 0);
                    d.sdcard = bool(v.asArrayValue(), 1) ? 1 : 0;
                    break;
                case 222: // [hasSdcard, errCode]
                    d.sdcard = bool(v.asArrayValue(), 0) ? 1 : 0;
                    d.err = (int) i(v.asArrayValue(), 1);
                    break;
                case 207:
                    d.version = string(v);
                    break;
                case 501:
                    d.isRecvWarn = v.isBooleanValue() && v.asBooleanValue().getBoolean() ? 1 : 0;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
            // not the expected shape: the row stays as it is
        }
    }

    // ---------------------------------------------------------------- for MessageStore and AiStore

    /**
     * Stores a message of a device (a value of its DP's history); the device row follows the newest value.
     */
    synchronized void storeHistory(String cid, int id, long version, byte[] value) {
        storeDp(cid, id, version, value);
        mirrorDp(cid, id, dps.get(cid).get(id).get(0).value);
    }

    /**
     * The device's values of the ids older than before (0: all), newest first, as [id, version, value].
     */
    synchronized List<Object[]> dpValues(String cid, Collection<Integer> ids, long before) {
        List<Object[]> result = new ArrayList<>();
        Map<Integer, List<DpValue>> byId = dps.getOrDefault(cid, Collections.emptyMap());
        for (int id : new LinkedHashSet<>(ids)) {
            for (DpValue v : byId.getOrDefault(id, Collections.emptyList())) {
                if (before == 0 || v.version < before) {
                    result.add(new Object[]{id, v.version, v.value});
                }
            }
        }
        result.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        return result;
    }

    /**
     * Removes the device's value of the id at this version, or every value of the id for version -1.
     */
    synchronized void removeDp(String cid, int id, long version) {
        List<DpValue> values = dps.getOrDefault(cid, Collections.emptyMap()).get(id);
        if (values != null) {
            values.removeIf(v -> version == -1 || v.version == version);
        }
    }

    /**
     * Whether the session's account has the device.
     */
    synchronized boolean owns(Client c, String cid) {
        return c.account != null && owners(cid).containsKey(c.account);
    }

    /**
     * CheckVersionReq [3204, caller, callee, cid, os, version] -> CheckVersionRsp [3205, cid, callee, ret, version,
     * url, md5, fileSize, upgrade_type, content]: the data file's "firmware" of the os (url a path of the HTTP
     * stand-in), ret 1 when there is none.
     */
    private void checkVersion(Client c, ArrayValue r) {
        JsonObject f = firmware.has(String.valueOf(i(r, 4))) ? firmware.getAsJsonObject(String.valueOf(i(r, 4))) : null;
        if (f == null) {
            c.send(pack(3205, s(r, 3), c.session(), RET_FAILED, "", "", "", 0L, 0, ""));
            return;
        }
        c.send(pack(3205, s(r, 3), c.session(), RET_OK, str(f, "version", ""), "http://127.0.0.1:" + httpPort + str(f, "url", ""),
                str(f, "md5", ""), (long) num(f, "fileSize", 0), num(f, "upgrade_type", 0), str(f, "content", "")));
    }

    private void peerCall(Client c, ArrayValue r) {
        String cid = s(r, 1);
        Device d = owners(cid).get(c.account);
        c.send(pack(PEER_CALL, cid, d != null && d.net != 0 ? 0 : 100));
    }

    // ---------------------------------------------------------------- control API for tests

    /**
     * A device goes online (net != 0) or offline: its owners' sessions get 1064 [1064, caller, callee, cid, net,
     * name, version] or 1065 [1065, caller, callee, cid].
     */
    public synchronized void setNet(String cid, int net) {
        for (Map.Entry<String, Device> owner : owners(cid).entrySet()) {
            Device d = owner.getValue();
            d.net = net;
            push(owner.getKey(), net != 0 ? pack(1064, cid, "", cid, net, d.netName, d.version) : pack(1065, cid, "", cid));
        }
    }

    /**
     * The device's card is put in (sdcard 1) or taken out: its owners' sessions get 1066 [1066, caller, callee,
     * cid, push_type 13 or 7, err, []].
     */
    public synchronized void setSdcard(String cid, int sdcard) {
        for (Map.Entry<String, Device> owner : owners(cid).entrySet()) {
            owner.getValue().sdcard = sdcard;
            push(owner.getKey(), pack(1066, cid, "", cid, sdcard == 1 ? 13 : 7, owner.getValue().err, list()));
        }
    }

    /**
     * The recording time (seconds) the device's history link was last told to play from, 0 when none.
     */
    public synchronized long historyPlayTime(String cid) {
        return historyPlayTimes.getOrDefault(cid, 0L);
    }

    /**
     * The newest value of a device's DP, null when it has none.
     */
    public synchronized byte[] dp(String cid, int id) {
        List<DpValue> values = dps.getOrDefault(cid, Collections.emptyMap()).get(id);
        return values == null || values.isEmpty() ? null : values.get(0).value;
    }

    /**
     * The device reports a DP value: it is stored and synced (20211) to the sessions of the device's owners.
     */
    public synchronized void reportDp(String cid, int id, byte[] value) {
        long version = System.currentTimeMillis();
        storeDp(cid, id, version, value);
        for (String owner : owners(cid).keySet()) {
            push(owner, pack(20211, cid, cid, 0L, list(list(id, version, value))));
        }
    }

    /**
     * The accounts that have the device, with their row of it.
     */
    private Map<String, Device> owners(String cid) {
        Map<String, Device> owners = new LinkedHashMap<>();
        for (Account a : accounts.values()) {
            for (Scene scene : a.scenes) {
                for (Device d : scene.devices) {
                    if (d.cid.equals(cid)) {
                        owners.put(a.name, d);
                    }
                }
            }
        }
        return owners;
    }

    /**
     * Answers a request id with the given handler (before the built-in answers).
     */
    public synchronized void on(int msgId, RequestHandler handler) {
        handlers.put(msgId, handler);
    }

    /**
     * Sends a frame to every session of the account.
     */
    public void push(String account, byte[] frame) {
        for (Client client : sessionsOf(account)) {
            client.send(frame);
        }
    }

    /**
     * Every frame received so far, in order.
     */
    public List<byte[]> received() {
        return new ArrayList<>(received);
    }

    public synchronized void setHttpPort(int port) {
        httpPort = port;
    }

    /**
     * The cloud-storage part (its requests and their state).
     */
    public CloudServices cloud() {
        return cloud;
    }

    synchronized int httpPort() {
        return httpPort;
    }

    /**
     * Whether the account has the device.
     */
    synchronized boolean owns(String account, String cid) {
        return account != null && owners(cid).containsKey(account);
    }

    /**
     * versionUpgrade of 17207 (the newest app version the server offers).
     */
    public synchronized void setAppVersion(String versionUpgrade) {
        appVersion.addProperty("versionUpgrade", versionUpgrade);
    }

    public synchronized void addFeedbackReply(String account, String content, long time, String imgUrl) {
        Account a = accounts.get(account);
        if (a != null) {
            a.replies.add(new Reply(content, time, imgUrl));
        }
    }

    /**
     * Feedback texts the account has sent.
     */
    public synchronized List<String> feedback(String account) {
        Account a = accounts.get(account);
        return a == null ? Collections.emptyList() : new ArrayList<>(a.feedback);
    }

    public synchronized boolean hasAccount(String account) {
        return accounts.containsKey(account);
    }

    /**
     * The device's name, or null when no account holds it.
     */
    public synchronized String alias(String cid) {
        Device d = device(cid);
        return d == null ? null : d.alias;
    }

    /**
     * A copy of the device's settings (MsgCidSetReq's field names) and gyro config.
     */
    public synchronized JsonObject config(String cid) {
        Device d = device(cid);
        return d == null ? null : d.config.deepCopy();
    }

    /** 1: login servers [1, caller, callee, [[ip, port]]]. */
    public static byte[] loginServersPush(String ip, int port) {
        return pack(1, "", "", list(list(ip, port)));
    }

    /** 18: http server config [18, caller, callee, heartbeat, [[ip, port]]]. */
    public static byte[] serverConfigPush(int heartbeat, String ip, int port) {
        return pack(18, "", "", heartbeat, list(list(ip, port)));
    }

    /** 27: connection reset, log in again [27, caller, callee]. */
    public static byte[] resetPush() {
        return pack(27, "", "");
    }

    /** 1009: the session is ended [1009, caller, callee, trigger_id]. */
    public static byte[] syncLogoutPush(int triggerId) {
        return pack(1009, "", "", triggerId);
    }

    /**
     * The AI services' state (faces, door access, attendance), which the HTTP stand-in answers from too.
     */
    public AiStore ai() {
        return ai;
    }

    /** For AiStore: the account's devices as {cid, alias, net}. */
    synchronized List<String[]> devicesOf(String account) {
        List<String[]> result = new ArrayList<>();
        for (Scene scene : accounts.containsKey(account) ? accounts.get(account).scenes : new ArrayList<Scene>()) {
            for (Device d : scene.devices) {
                result.add(new String[]{d.cid, d.alias, String.valueOf(d.net)});
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- for the devices part (DeviceBinding)

    final DeviceBinding binding = new DeviceBinding(this);

    String accountOf(Client c) {
        return c.account;
    }

    /**
     * The first account that has the device, null when none has.
     */
    String ownerOf(String cid) {
        for (String owner : owners(cid).keySet()) {
            return owner;
        }
        return null;
    }

    /**
     * Adds the device to the account's enabled scene (else its first) in place of any row of it the account had;
     * the account's sessions get the new scene list (16219).
     */
    void addDevice(String account, String cid, String alias, int os, String sn, String version, int net, String netName) {
        Account a = accounts.get(account);
        if (a == null || a.scenes.isEmpty()) {
            return;
        }
        Scene target = a.scenes.get(0);
        for (Scene scene : a.scenes) {
            scene.devices.removeIf(d -> d.cid.equals(cid));
            if (scene.enable == 1) {
                target = scene;
            }
        }
        Device d = new Device();
        d.cid = cid;
        d.alias = alias;
        d.os = os;
        d.sn = sn;
        d.version = version;
        d.net = net;
        d.netName = netName;
        target.devices.add(d);
        sceneListChanged(a);
    }

    /**
     * Takes the device from the account (it was bound again by another one).
     */
    void removeDevice(String account, String cid) {
        Account a = accounts.get(account);
        if (a != null) {
            for (Scene scene : a.scenes) {
                scene.devices.removeIf(d -> d.cid.equals(cid));
            }
            sceneListChanged(a);
        }
    }

    void setAlias(String cid, String alias) {
        for (String owner : owners(cid).keySet()) {
            owners(cid).get(owner).alias = alias;
            sceneListChanged(accounts.get(owner));
        }
    }

    private void sceneListChanged(Account a) {
        a.listTime = System.currentTimeMillis();
        push(a.name, sceneList(a, 0));
    }

    // ---------------------------------------------------------------- state

    private List<Client> sessionsOf(String account) {
        List<Client> result = new ArrayList<>();
        if (account == null) {
            return result;
        }
        for (Client client : clients) {
            if (account.equals(client.account) && client.session != null) {
                result.add(client);
            }
        }
        return result;
    }

    private Account account(Client c) {
        Account a = c.account == null ? null : accounts.get(c.account);
        // a removed account answers from an empty one
        return a != null ? a : new Account(c.account == null ? "" : c.account);
    }

    private Device device(String cid) {
        for (Account a : accounts.values()) {
            for (Scene scene : a.scenes) {
                for (Device d : scene.devices) {
                    if (d.cid.equals(cid)) {
                        return d;
                    }
                }
            }
        }
        return null;
    }

    private static Scene sceneOf(Account a, String cid) {
        for (Scene scene : a.scenes) {
            for (Device d : scene.devices) {
                if (d.cid.equals(cid)) {
                    return scene;
                }
            }
        }
        return null;
    }

    private String newSession() {
        return "S" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static class Account {
        final String name;
        String password = "";
        String countryCode = "";
        int modifyTimes;
        int isSafe = 1;
        int msgCount;
        int isUpgrade;
        String url = "";
        String wechatOpenid = "";
        long listTime = System.currentTimeMillis();
        final List<Scene> scenes = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        final List<Reply> replies = new ArrayList<>();
        String deactivateToken;
        boolean codeChecked;

        Account(String name) {
            this.name = name;
        }

        /**
         * The app sends the lower-case hex MD5 of the password; the data file may hold either form.
         */
        boolean passwordMatches(String pass) {
            return pass.equalsIgnoreCase(md5(password)) || pass.equals(password);
        }
    }

    private static class Scene {
        int id;
        String name = "";
        int imageId;
        int mode;
        int vid;
        int enable;
        final List<Device> devices = new ArrayList<>();
    }

    private static class Device {
        String cid = "";
        String alias = "";
        int os;
        String sn = "";
        String shareAccount = "";
        int vid;
        String version = "";
        int net;
        String netName = "";
        int sdcard;
        int err;
        int isRecvWarn;
        int noAnswerBC;
        int faceCount;
        long storage;
        long used;
        /** Settings (MsgCidSetReq's field names), SIM ("hasMobile") and gyro config ("tly", "round"). */
        JsonObject config = new JsonObject();
    }

    private static class Reply {
        final String content;
        final long time;
        final String imgUrl;

        Reply(String content, long time, String imgUrl) {
            this.content = content;
            this.time = time;
            this.imgUrl = imgUrl;
        }
    }

    private static class DpValue {
        final long version;
        final byte[] value;

        DpValue(long version, byte[] value) {
            this.version = version;
            this.value = value;
        }
    }

    // ---------------------------------------------------------------- data file

    private void load(JsonObject root) {
        httpPort = num(root, "httpPort", 0);
        heartbeat = num(root, "heartbeat", 30);
        deactivateCode = str(root, "deactivateCode", deactivateCode);
        if (root.has("appVersion")) {
            appVersion = root.getAsJsonObject("appVersion");
        }
        cloud = new CloudServices(this, root);
        if (root.has("firmware")) {
            firmware = root.getAsJsonObject("firmware");
        }
        binding.load(root);
        if (root.has("accounts")) {
            for (JsonElement element : root.getAsJsonArray("accounts")) {
                Account a = loadAccount(element.getAsJsonObject());
                accounts.put(a.name, a);
            }
        }
        // seeded values are a little older than the start, so "older than now" queries find them
        long seedVersion = System.currentTimeMillis() - 60_000;
        if (root.has("dp")) {
            for (Map.Entry<String, JsonElement> perCid : root.getAsJsonObject("dp").entrySet()) {
                for (Map.Entry<String, JsonElement> e : perCid.getValue().getAsJsonObject().entrySet()) {
                    int id = Integer.parseInt(e.getKey());
                    JsonElement value = e.getValue();
                    if (value.isJsonObject() && value.getAsJsonObject().has("history")) {
                        // {"history": [[version, value]...]}
                        for (JsonElement row : value.getAsJsonObject().getAsJsonArray("history")) {
                            JsonArray pair = row.getAsJsonArray();
                            storeDp(perCid.getKey(), id, pair.get(0).getAsLong(), packValue(json(pair.get(1))));
                        }
                    } else {
                        storeDp(perCid.getKey(), id, seedVersion, packValue(json(value)));
                    }
                }
            }
        }
        if (root.has("history")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("history").entrySet()) {
                histories.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        MessageStore.load(this, root);
        ai = new AiStore(this, root);
    }

    private static Account loadAccount(JsonObject o) {
        Account a = new Account(str(o, "account", ""));
        a.password = str(o, "password", "");
        a.countryCode = str(o, "countryCode", "");
        a.modifyTimes = num(o, "modifyTimes", 0);
        a.isSafe = num(o, "is_safe", 1);
        a.msgCount = num(o, "msg_count", 0);
        a.isUpgrade = num(o, "is_upgrade", 0);
        a.url = str(o, "url", "");
        a.wechatOpenid = str(o, "wechatOpenid", "");
        if (o.has("scenes")) {
            for (JsonElement element : o.getAsJsonArray("scenes")) {
                JsonObject s = element.getAsJsonObject();
                Scene scene = new Scene();
                scene.id = num(s, "scene_id", 0);
                scene.name = str(s, "scene_name", "");
                scene.imageId = num(s, "image_id", 0);
                scene.mode = num(s, "mode", 0);
                scene.vid = num(s, "vid", 0);
                scene.enable = num(s, "enable", 0);
                if (s.has("devices")) {
                    for (JsonElement de : s.getAsJsonArray("devices")) {
                        scene.devices.add(loadDevice(de.getAsJsonObject()));
                    }
                }
                a.scenes.add(scene);
            }
        }
        if (o.has("feedbackReplies")) {
            for (JsonElement element : o.getAsJsonArray("feedbackReplies")) {
                JsonObject f = element.getAsJsonObject();
                a.replies.add(new Reply(str(f, "content", ""), f.has("time") ? f.get("time").getAsLong() : 0,
                        str(f, "imgUrl", "")));
            }
        }
        return a;
    }

    private static Device loadDevice(JsonObject o) {
        Device d = new Device();
        d.cid = str(o, "cid", "");
        d.alias = str(o, "alias", "");
        d.os = num(o, "os", 0);
        d.sn = str(o, "sn", "");
        d.shareAccount = str(o, "share_account", "");
        d.vid = num(o, "vid", 0);
        d.version = str(o, "version", "");
        d.net = num(o, "net", 0);
        d.netName = str(o, "netName", "");
        d.sdcard = num(o, "sdcard", 0);
        d.err = num(o, "err", 0);
        d.isRecvWarn = num(o, "is_recv_warn", 0);
        d.noAnswerBC = num(o, "noAnswerBC", 0);
        d.faceCount = num(o, "face_count", 0);
        d.storage = o.has("storage") ? o.get("storage").getAsLong() : 0;
        d.used = o.has("used") ? o.get("used").getAsLong() : 0;
        if (o.has("config")) {
            d.config = o.getAsJsonObject("config");
        }
        return d;
    }

    static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    /**
     * JSON to plain Java values for packing (objects become maps with string keys).
     */
    static Object json(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(json(item));
            }
            return list;
        }
        if (e.isJsonObject()) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), json(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String text = p.getAsString();
            return text.contains(".") || text.contains("e") || text.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
        }
        return p.getAsString();
    }

    // ---------------------------------------------------------------- msgpack

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * One message: the items as a msgpack array.
     */
    static byte[] pack(Object... items) {
        return packValue(list(items));
    }

    static byte[] packValue(Object value) {
        try {
            BufferPacker packer = MSGPACK.createBufferPacker();
            write(packer, value);
            return packer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(BufferPacker p, Object v) throws IOException {
        if (v == null) {
            p.writeNil();
        } else if (v instanceof Integer || v instanceof Long) {
            p.write(((Number) v).longValue());
        } else if (v instanceof Double || v instanceof Float) {
            p.write(((Number) v).doubleValue());
        } else if (v instanceof Boolean) {
            p.write((boolean) (Boolean) v);
        } else if (v instanceof String) {
            p.write((String) v);
        } else if (v instanceof byte[]) {
            p.write((byte[]) v);
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            p.writeArrayBegin(list.size());
            for (Object item : list) {
                write(p, item);
            }
            p.writeArrayEnd();
        } else if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            p.writeMapBegin(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                write(p, entry.getKey());
                write(p, entry.getValue());
            }
            p.writeMapEnd();
        } else {
            throw new IllegalArgumentException("cannot pack " + v.getClass());
        }
    }

    static long i(ArrayValue a, int index) {
        if (index >= a.size()) {
            return 0;
        }
        Value v = a.get(index);
        if (v.isIntegerValue()) {
            return v.asIntegerValue().getLong();
        }
        if (v.isBooleanValue()) {
            return v.asBooleanValue().getBoolean() ? 1 : 0;
        }
        return 0;
    }

    static long l(ArrayValue a, int index) {
        return i(a, index);
    }

    private static boolean bool(ArrayValue a, int index) {
        return i(a, index) != 0;
    }

    static String s(ArrayValue a, int index) {
        return index < a.size() ? string(a.get(index)) : "";
    }

    static String string(Value v) {
        if (v == null || v.isNilValue()) {
            return "";
        }
        return v.isRawValue() ? v.asRawValue().getString() : v.toString();
    }

    static byte[] bytes(ArrayValue a, int index) {
        if (index >= a.size() || !a.get(index).isRawValue()) {
            return new byte[0];
        }
        return a.get(index).asRawValue().getByteArray();
    }

    static List<Value> arr(ArrayValue a, int index) {
        if (index >= a.size() || !a.get(index).isArrayValue()) {
            return Collections.emptyList();
        }
        return a.get(index).asArrayValue();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
