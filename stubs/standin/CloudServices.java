// Stand-in for the cloud-storage side of the vendor cloud server (part of standin.CloudServer): the universal
// requests the cloud part sends (2 vid/key/secret, 3 regions, 15 cloud address list, 26 vid and product
// secrets), the storage config pushed after login (129), temporary storage credentials (16306 -> 16307) and the
// device attribute table (17204 -> 17205). Read from the data file's "vidInfo", "cloud" and "attributeTables".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Storage credentials are derived from the data file's storage secret ({@link CloudApi#stsSecret}), so the HTTP
 * stand-in's object storage checks them without sharing state.
 */
public class CloudServices {
    private static final MessagePack MSGPACK = new MessagePack();

    private final CloudServer server;
    private final JsonObject vidInfo;
    private final JsonObject cloud;
    private final JsonObject tables;

    CloudServices(CloudServer server, JsonObject root) {
        this.server = server;
        this.vidInfo = root.has("vidInfo") ? root.getAsJsonObject("vidInfo") : new JsonObject();
        this.cloud = root.has("cloud") ? root.getAsJsonObject("cloud") : new JsonObject();
        this.tables = root.has("attributeTables") ? root.getAsJsonObject("attributeTables") : new JsonObject();
    }

    /**
     * UniversalMsg.Request [20260, caller, callee, seq, typeID, req] -> [20261, callee, session, seq, typeID, rsp] for
     * the types of the cloud part; false for the others.
     */
    boolean universal(CloudServer.Client c, ArrayValue r) throws IOException {
        int type = (int) CloudServer.i(r, 4);
        Object rsp;
        switch (type) {
            case 2: // [vid, key, seceret]
                rsp = CloudServer.list(str(vidInfo, "vid"), str(vidInfo, "key"), str(vidInfo, "secret"));
                break;
            case 3: // [cid...] -> {cid: region} of the account's devices
                rsp = regions(c, CloudServer.bytes(r, 5));
                break;
            case 15: // RobotAddressV2 [[base url...]]: the HTTP stand-in
                List<Object> addrs = new ArrayList<>();
                if (server.httpPort() > 0) {
                    addrs.add("http://127.0.0.1:" + server.httpPort());
                }
                rsp = CloudServer.list(addrs);
                break;
            case 26: // [vid, [[product_page, service_key, service_key_seceret]...]]
                rsp = CloudServer.list(str(vidInfo, "vid"),
                        vidInfo.has("tokens") ? CloudServer.json(vidInfo.get("tokens")) : new ArrayList<>());
                break;
            default:
                return false;
        }
        c.send(CloudServer.pack(20261, CloudServer.s(r, 2), c.session(), CloudServer.l(r, 3), type, CloudServer.packValue(rsp)));
        return true;
    }

    private Map<Object, Object> regions(CloudServer.Client c, byte[] req) throws IOException {
        JsonObject regions = cloud.has("regions") ? cloud.getAsJsonObject("regions") : new JsonObject();
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Value cid : MSGPACK.createBufferUnpacker(req).readValue().asArrayValue()) {
            String id = cid.asRawValue().getString();
            if (regions.has(id) && server.owns(c.account(), id)) {
                map.put(id, regions.get(id).getAsInt());
            }
        }
        return map;
    }

    /**
     * ClientGetAWSCredentialsReq [16306, caller, callee, seq, regionType] -> ClientGetAWSCredentialsRsp [16307, caller,
     * callee, seq, ret, regionType, accessKeyId, secretAccessKey, sessionToken, expiration s]; ret 1 for a region the
     * storage config has not. AttributeReq [17204, caller, callee, seq, type] -> AttributeRsp [17205, caller, callee,
     * seq, ret, versionAttr, urlAttr, md5, type] of the table of that type (ret 1 when there is none).
     */
    void answer(CloudServer.Client c, int msgId, ArrayValue r) throws IOException {
        long seq = CloudServer.l(r, 3);
        if (msgId == 16306) {
            int region = (int) CloudServer.i(r, 4);
            if (bucket(region) == null) {
                c.send(CloudServer.pack(16307, "", c.session(), seq, 1, region, "", "", "", 0L));
                return;
            }
            long expiration = System.currentTimeMillis() / 1000 + (cloud.has("stsSeconds") ? cloud.get("stsSeconds").getAsLong() : 3600);
            String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String token = expiration + ":" + CloudApi.hmacHex(stsMaster(), keyId + expiration);
            c.send(CloudServer.pack(16307, "", c.session(), seq, 0, region, keyId, CloudApi.stsSecret(stsMaster(), keyId),
                    token, expiration));
        } else {
            int type = (int) CloudServer.i(r, 4);
            JsonObject table = tables.has(String.valueOf(type)) ? tables.getAsJsonObject(String.valueOf(type)) : null;
            if (table == null || server.httpPort() <= 0) {
                c.send(CloudServer.pack(17205, "", c.session(), seq, 1, "", "", "", type));
                return;
            }
            String version = str(table, "version");
            c.send(CloudServer.pack(17205, "", c.session(), seq, 0, version, "http://127.0.0.1:" + server.httpPort()
                    + "/attribute/" + type + "-" + version + ".json", md5(attributeTable(str(table, "file"), version)), type));
        }
    }

    /**
     * After a login: the storage regions (129) [129, caller, callee, [[type, bucket, hostname]...]], the first being
     * the primary one; the hostname is the HTTP stand-in, which keeps the objects, by name (the storage SDK takes an
     * address by number for a bucket's own IP). Its presigned links leave the port out, as the SDK does.
     */
    void loggedIn(CloudServer.Client c) {
        if (server.httpPort() <= 0 || !cloud.has("storage")) {
            return;
        }
        List<Object> configs = new ArrayList<>();
        for (JsonElement e : cloud.getAsJsonObject("storage").getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            configs.add(CloudServer.list(region.get("type").getAsInt(), str(region, "bucket"), "http://localhost:" + server.httpPort()));
        }
        c.send(CloudServer.pack(129, "", c.session(), configs));
    }

    private String bucket(int region) {
        if (!cloud.has("storage")) {
            return null;
        }
        for (JsonElement e : cloud.getAsJsonObject("storage").getAsJsonArray("regions")) {
            if (e.getAsJsonObject().get("type").getAsInt() == region) {
                return str(e.getAsJsonObject(), "bucket");
            }
        }
        return null;
    }

    private String stsMaster() {
        return cloud.has("storage") ? str(cloud.getAsJsonObject("storage"), "secret") : "";
    }

    /**
     * The server publishes a new version of the attribute table of this type (0 devices, 1 shared).
     */
    public synchronized void setAttributeVersion(int type, String version) {
        tables.getAsJsonObject(String.valueOf(type)).addProperty("version", version);
    }

    /**
     * The table file (a path from the working folder) with its "version" set to the given one.
     */
    static byte[] attributeTable(String file, String version) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JsonObject table = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        table.addProperty("version", version);
        return table.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Device event 1066 [1066, caller, callee, cid, push_type, err, [objects]] (3 alarm with detected object kinds,
     * 10 alarm), for {@link CloudServer#push}.
     */
    public static byte[] alarmPush(String cid, int pushType, int... objects) {
        List<Object> kinds = new ArrayList<>();
        for (int kind : objects) {
            kinds.add(kind);
        }
        return CloudServer.pack(1066, cid, "", cid, pushType, 0, kinds);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
