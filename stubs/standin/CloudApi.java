// Stand-in for the vendor's cloud-storage HTTP API and pages (base address handed out by universal request 15), its
// object storage (the endpoint of the storage config, 129), the device attribute table files and the log upload
// (part of standin.HttpStandIn). Seeded from the data file's "vidInfo", "accounts", "cloud" and "attributeTables".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replies are JSON {"ret":0,"msg":..,"data":..} (ret 0 ok, 100 token not valid, 101 bad signature, 102 unknown
 * account or device, 103 service not open or expired, 104 not allowed in this state, 105 no recording). The logins
 * check the signature the app makes with the secrets the server issued (universal requests 2 and 26), then issue a
 * token. Times in requests and replies are seconds; a recording's segment is named after its start in ms.
 */
public class CloudApi {
    static final int OK = 0, TOKEN = 100, SIGNATURE = 101, UNKNOWN = 102, NOT_OPEN = 103, STATE = 104, NO_VIDEO = 105;
    private static final long SIGNATURE_WINDOW_S = 600;

    private final JsonObject vidInfo;
    private final JsonObject cloud;
    private final JsonObject tables;
    private final Map<String, List<String>> devicesOf = new HashMap<>();
    private final Map<String, String> aliases = new HashMap<>();

    // state, guarded by this
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, long[]> services = new HashMap<>(); // sn -> [status, expire s]
    private final Map<String, TreeMap<Long, Long>> clips = new HashMap<>(); // sn -> begin ms -> duration ms
    private final Map<String, byte[]> objects = new HashMap<>();
    private final List<byte[]> logs = new ArrayList<>();
    private boolean segmentsServed = true;

    CloudApi(JsonObject root) {
        vidInfo = root.has("vidInfo") ? root.getAsJsonObject("vidInfo") : new JsonObject();
        cloud = root.has("cloud") ? root.getAsJsonObject("cloud") : new JsonObject();
        tables = root.has("attributeTables") ? root.getAsJsonObject("attributeTables") : new JsonObject();
        if (root.has("accounts")) {
            for (JsonElement a : root.getAsJsonArray("accounts")) {
                List<String> cids = new ArrayList<>();
                for (JsonElement scene : array(a.getAsJsonObject(), "scenes")) {
                    for (JsonElement d : array(scene.getAsJsonObject(), "devices")) {
                        cids.add(str(d.getAsJsonObject(), "cid"));
                        aliases.put(str(d.getAsJsonObject(), "cid"), str(d.getAsJsonObject(), "alias"));
                    }
                }
                devicesOf.put(str(a.getAsJsonObject(), "account"), cids);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        if (cloud.has("services")) {
            for (Map.Entry<String, JsonElement> e : cloud.getAsJsonObject("services").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                long days = s.has("expireDays") ? s.get("expireDays").getAsLong() : 0;
                services.put(e.getKey(), new long[]{s.get("service_status").getAsInt(), days == 0 ? 0 : now + days * 86400});
            }
        }
        if (cloud.has("clips")) {
            for (Map.Entry<String, JsonElement> e : cloud.getAsJsonObject("clips").entrySet()) {
                TreeMap<Long, Long> byBegin = new TreeMap<>();
                for (JsonElement clip : e.getValue().getAsJsonArray()) {
                    byBegin.put(clip.getAsJsonArray().get(0).getAsLong() * 1000, clip.getAsJsonArray().get(1).getAsLong() * 1000);
                }
                clips.put(e.getKey(), byBegin);
            }
        }
    }

    // ---------------------------------------------------------------- control API for tests

    /**
     * Whether the recordings' segments are served (false: the storage answers 503).
     */
    public synchronized void setSegmentsServed(boolean served) {
        segmentsServed = served;
    }

    /**
     * Moves the promotion to run from beginDays to endDays (from now).
     */
    public synchronized void setActivityDays(int beginDays, int endDays) {
        activity().addProperty("beginDays", beginDays);
        activity().addProperty("endDays", endDays);
    }

    /**
     * The service state [status, expire s] of a device, as the cloud keeps it.
     */
    public synchronized long[] service(String sn) {
        long[] s = services.get(sn);
        return s == null ? null : s.clone();
    }

    /**
     * The stored object of the storage (by its key), null when there is none.
     */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /**
     * The log archives uploaded so far.
     */
    public synchronized List<byte[]> logs() {
        return new ArrayList<>(logs);
    }

    /**
     * The starts (ms) of a device's recordings.
     */
    public synchronized List<Long> clips(String sn) {
        return clips.containsKey(sn) ? new ArrayList<>(clips.get(sn).keySet()) : new ArrayList<>();
    }

    // ---------------------------------------------------------------- routes

    /**
     * Answers the request when it is one of this part's; false otherwise.
     */
    boolean handle(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/oss/v1/playlist/")) {
            segment(ex, path.substring("/oss/v1/playlist/".length()));
            return true;
        }
        if ("POST".equals(method) && path.startsWith("/oss/") && !path.startsWith("/oss/v2/")) {
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        synchronized (this) {
            switch (path) {
                case "/oss/v2/login_with_sign":
                    json(ex, login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
                    return true;
                case "/oss/v2/ai_service_login":
                    json(ex, aiLogin(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
                    return true;
                case "/oss/v1/get_service_status_api":
                    json(ex, status(q));
                    return true;
                case "/oss/v1/set_service_status":
                    json(ex, activate(q));
                    return true;
                case "/oss/v1/oss_activity_list":
                    if ("list".equals(q.get("act"))) {
                        page(ex, account(q) == null ? null : "Cloud storage offers: " + str(activity(), "activity_name"));
                    } else {
                        json(ex, account(q) == null ? result(TOKEN, null) : activityInfo(base));
                    }
                    return true;
                case "/oss/v1/get_play_list":
                    json(ex, playList(q, base));
                    return true;
                case "/oss/v1/delete_video":
                    json(ex, delete(q));
                    return true;
                case "/oss/v1/get_cloud_info":
                    json(ex, cloudInfo(q));
                    return true;
                case "/oss/v1/get_price":
                case "/oss/v1/get_service_status":
                case "/oss/v1/get_play_page":
                case "/oss/v1/device_list":
                case "/oss/v1/activity_page":
                case "/appservice/v1/get_all_services":
                case "/alexa/v4/introduction":
                    page(ex, pageText(path, q));
                    return true;
                case "/index.php":
                    if (!"feedback_photo".equals(q.get("act"))) {
                        return false;
                    }
                    logs.add(body);
                    JsonObject rsp = result(OK, null);
                    rsp.addProperty("act", "feedback_photo_rsp");
                    json(ex, rsp);
                    return true;
                default:
                    break;
            }
            String[] table = path.startsWith("/attribute/") ? path.substring(11).replace(".json", "").split("-") : new String[0];
            if (table.length == 2 && tables.has(table[0])) {
                // "/attribute/type-version.json": the table of that type at that version
                send(ex, 200, "application/json", CloudServices.attributeTable(str(tables.getAsJsonObject(table[0]), "file"), table[1]));
                return true;
            }
            if ("PUT".equals(method) || ("GET".equals(method) && q.containsKey("OSSAccessKeyId"))) {
                storage(ex, method, path, q, body);
                return true;
            }
        }
        return false;
    }

    private JsonObject login(JsonObject req) {
        String account = str(req, "account");
        if (!signed(req, "/oss/v2/login_with_sign", str(vidInfo, "secret")) || !str(vidInfo, "key").equals(str(req, "service_key"))) {
            return result(SIGNATURE, null);
        }
        if (!devicesOf.containsKey(account)) {
            return result(UNKNOWN, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", issue(account));
        return result(OK, data);
    }

    private JsonObject aiLogin(JsonObject req) {
        String account = null;
        for (JsonElement e : array(req, "ai_login")) {
            JsonObject block = e.getAsJsonObject();
            String secret = null;
            for (JsonElement t : array(vidInfo, "tokens")) {
                JsonArray token = t.getAsJsonArray();
                if (token.get(0).getAsString().equals(str(block, "productpage")) && token.get(1).getAsString().equals(str(block, "service_key"))) {
                    secret = token.get(2).getAsString();
                }
            }
            if (secret == null || !signed(block, "/oss/v2/ai_service_login", secret)) {
                return result(SIGNATURE, null);
            }
            account = str(block, "account");
        }
        if (account == null || !devicesOf.containsKey(account)) {
            return result(UNKNOWN, null);
        }
        JsonObject rsp = result(OK, null);
        rsp.addProperty("token", issue(account));
        return rsp;
    }

    /**
     * The app's signature: HMAC-SHA1 of "path\ntimestamp" with the secret, as lower-case hex, then Base64, then
     * URL-encoded; the timestamp must be within ten minutes of now.
     */
    private static boolean signed(JsonObject req, String path, String secret) {
        String timestamp = str(req, "timestamp");
        try {
            if (secret.isEmpty() || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) > SIGNATURE_WINDOW_S) {
                return false;
            }
            String base64 = Base64.getEncoder().encodeToString(hmacHex(secret, path + "\n" + timestamp).getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(base64, "UTF-8").equals(str(req, "signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private String issue(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /**
     * The account of the request's token, when the token is valid and the account it names (if any) is its own.
     */
    private String account(Map<String, String> q) {
        String account = tokens.get(q.get("token"));
        return account == null || (q.containsKey("account") && !account.equals(q.get("account"))) ? null : account;
    }

    /**
     * The refusal of a request about a device ("sn"): a token that is not valid, or a device of another account; null
     * when neither.
     */
    private JsonObject refusal(Map<String, String> q) {
        String account = account(q);
        if (account == null) {
            return result(TOKEN, null);
        }
        return devicesOf.getOrDefault(account, new ArrayList<>()).contains(q.get("sn")) ? null : result(UNKNOWN, null);
    }

    /**
     * The service state of a device: an opened service past its end is expired (3).
     */
    private long[] state(String sn) {
        long[] s = services.get(sn);
        if (s == null) {
            return new long[]{1, 0};
        }
        return s[0] == 2 && s[1] <= System.currentTimeMillis() / 1000 ? new long[]{3, s[1]} : s;
    }

    private JsonObject status(Map<String, String> q) {
        JsonObject refused = refusal(q);
        if (refused != null) {
            return refused;
        }
        long[] s = state(q.get("sn"));
        JsonObject data = new JsonObject();
        data.addProperty("service_status", s[0]);
        data.addProperty("expire_time", s[1]);
        return result(OK, data);
    }

    /**
     * Free activation: only a device whose free service is still available (0) gets it; it is then open for the data
     * file's "freeDays".
     */
    private JsonObject activate(Map<String, String> q) {
        JsonObject refused = refusal(q);
        if (refused != null) {
            return refused;
        }
        String sn = q.get("sn");
        if (state(sn)[0] != 0 || !"2".equals(q.get("status"))) {
            return result(STATE, null);
        }
        long days = cloud.has("freeDays") ? cloud.get("freeDays").getAsLong() : 7;
        services.put(sn, new long[]{2, System.currentTimeMillis() / 1000 + days * 86400});
        JsonObject rsp = result(OK, null);
        rsp.addProperty("data", "ok");
        return rsp;
    }

    private JsonObject activity() {
        return cloud.has("activity") ? cloud.getAsJsonObject("activity") : new JsonObject();
    }

    /**
     * OssActivityInfo {ret, msg, data: texts, table: the activity with its times (s) around now}.
     */
    private JsonObject activityInfo(String base) {
        JsonObject a = activity();
        JsonObject rsp = result(OK, null);
        if (!a.has("activity_id")) {
            return rsp;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("activity_name", str(a, "activity_name"));
        data.addProperty("opening_button", str(a, "opening_button"));
        JsonObject table = new JsonObject();
        table.addProperty("activity_id", str(a, "activity_id"));
        table.addProperty("activity_name", str(a, "activity_name"));
        table.addProperty("activity_status", a.has("activity_status") ? a.get("activity_status").getAsInt() : 1);
        table.addProperty("begin_time", now + a.get("beginDays").getAsLong() * 86400);
        table.addProperty("end_time", now + a.get("endDays").getAsLong() * 86400);
        table.addProperty("banner_url", a.has("banner_url") ? base + str(a, "banner_url") : "");
        table.addProperty("web_page_url", base + "/oss/v1/activity_page");
        rsp.add("data", data);
        rsp.add("table", table);
        return rsp;
    }

    /**
     * The playlist URL of the device's recordings that overlap [begin, end] (s); the service must be open.
     */
    private JsonObject playList(Map<String, String> q, String base) {
        JsonObject refused = refusal(q);
        if (refused != null) {
            return refused;
        }
        String sn = q.get("sn");
        if (state(sn)[0] != 2) {
            return result(NOT_OPEN, null);
        }
        long begin = Long.parseLong(q.get("begin")) * 1000;
        long end = Long.parseLong(q.get("end")) * 1000;
        if (overlapping(sn, begin, end).isEmpty()) {
            return result(NO_VIDEO, null);
        }
        JsonObject rsp = result(OK, null);
        rsp.addProperty("data", base + "/oss/v1/playlist/" + sn + "/" + begin + "-" + end + ".m3u8");
        return rsp;
    }

    private List<Map.Entry<Long, Long>> overlapping(String sn, long begin, long end) {
        List<Map.Entry<Long, Long>> found = new ArrayList<>();
        for (Map.Entry<Long, Long> clip : clips.getOrDefault(sn, new TreeMap<>()).entrySet()) {
            if (clip.getKey() <= end && clip.getKey() + clip.getValue() >= begin) {
                found.add(clip);
            }
        }
        return found;
    }

    /**
     * "sn/begin-end.m3u8": the playlist of the recordings in that window (ms); "sn/begin_sn.ts": one recording's
     * bytes, a line "CLIP sn begin duration" (ms) padded to the data file's "clipBytes" (ending in a new line), sent
     * at its "bytesPerSecond".
     */
    private void segment(HttpExchange ex, String rest) throws IOException {
        String sn = rest.substring(0, rest.indexOf('/'));
        String name = rest.substring(rest.indexOf('/') + 1);
        if (name.endsWith(".m3u8")) {
            String[] window = name.replace(".m3u8", "").split("-");
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            synchronized (this) {
                for (Map.Entry<Long, Long> clip : overlapping(sn, Long.parseLong(window[0]), Long.parseLong(window[1]))) {
                    m3u8.append("#EXTINF:").append(clip.getValue() / 1000.0).append(",\n")
                            .append(clip.getKey()).append('_').append(sn).append(".ts\n");
                }
            }
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        long begin = Long.parseLong(name.substring(0, name.indexOf('_')));
        Long duration;
        synchronized (this) {
            duration = segmentsServed ? clips.getOrDefault(sn, new TreeMap<>()).get(begin) : null;
        }
        if (duration == null) {
            send(ex, segmentsServed ? 404 : 503, "text/plain", new byte[0]);
            return;
        }
        byte[] clip = clipBytes(sn, begin, duration);
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start of a "bytes=a-b" Range header is read. The end is ignored, so the rest of
        // the clip from a is always sent, and the 206 reply has no Content-Range header. An HTTP
        // server that follows the range rules sends only the bytes asked for and names them in
        // Content-Range.
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, clip.length - from);
        int rate = cloud.has("bytesPerSecond") ? cloud.get("bytesPerSecond").getAsInt() : clip.length;
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < clip.length; at += rate / 10) {
                out.write(clip, at, Math.min(rate / 10, clip.length - at));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the app stopped reading
        }
        ex.close();
    }

    private byte[] clipBytes(String sn, long begin, long duration) {
        byte[] head = ("CLIP " + sn + " " + begin + " " + duration + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] clip = new byte[Math.max(head.length, cloud.has("clipBytes") ? cloud.get("clipBytes").getAsInt() : 0)];
        java.util.Arrays.fill(clip, (byte) '.');
        System.arraycopy(head, 0, clip, 0, head.length);
        clip[clip.length - 1] = '\n';
        return clip;
    }

    /**
     * Deletes the device's recordings that start in [begin, end] (s; end 0: the one starting at begin).
     */
    private JsonObject delete(Map<String, String> q) {
        JsonObject refused = refusal(q);
        if (refused != null) {
            return refused;
        }
        String sn = q.get("sn");
        long begin = Long.parseLong(q.get("begin")) * 1000;
        long end = "0".equals(q.get("end")) ? begin + 999 : Long.parseLong(q.get("end")) * 1000 + 999;
        TreeMap<Long, Long> byBegin = clips.getOrDefault(sn, new TreeMap<>());
        int before = byBegin.size();
        byBegin.subMap(begin, true, end, true).clear();
        return result(byBegin.size() < before ? OK : NO_VIDEO, null);
    }

    /**
     * CloudInfo {account, sn_country: [{sn, country}]} of the token's account.
     */
    private JsonObject cloudInfo(Map<String, String> q) {
        String account = account(q);
        if (account == null) {
            return result(TOKEN, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", account);
        JsonArray snCountry = new JsonArray();
        for (String sn : devicesOf.get(account)) {
            if (services.containsKey(sn)) {
                JsonObject item = new JsonObject();
                item.addProperty("sn", sn);
                item.addProperty("country", "cn");
                snCountry.add(item);
            }
        }
        data.add("sn_country", snCountry);
        return result(OK, data);
    }

    private String pageText(String path, Map<String, String> q) {
        String account = account(q);
        if (account == null) {
            return null;
        }
        String sn = q.getOrDefault("sn", "");
        switch (path) {
            case "/oss/v1/get_price":
                return "Cloud storage plans for " + aliases.getOrDefault(sn, sn);
            case "/oss/v1/get_service_status":
                return aliases.getOrDefault(sn, sn) + ": " + describe(state(sn));
            case "/oss/v1/get_play_page":
                StringBuilder page = new StringBuilder(aliases.getOrDefault(sn, sn) + " recordings:");
                for (Map.Entry<Long, Long> clip : clips.getOrDefault(sn, new TreeMap<>()).entrySet()) {
                    page.append(' ').append(clip.getKey() / 1000).append('+').append(clip.getValue() / 1000).append('s');
                }
                return page.toString();
            case "/oss/v1/device_list":
                StringBuilder list = new StringBuilder("Cloud storage:");
                for (String cid : devicesOf.get(account)) {
                    if (services.containsKey(cid)) {
                        list.append(' ').append(aliases.get(cid)).append(" (").append(describe(state(cid))).append(')');
                    }
                }
                return list.toString();
            case "/oss/v1/activity_page":
                return str(activity(), "activity_name");
            default:
                return path.startsWith("/alexa") ? "Alexa skill for " + account : "More services for " + account;
        }
    }

    private static String describe(long[] state) {
        switch ((int) state[0]) {
            case 0:
                return "free trial available";
            case 2:
                return "opened until " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(state[1] * 1000));
            case 3:
                return "expired";
            default:
                return "not purchased";
        }
    }

    // ---------------------------------------------------------------- object storage

    /**
     * The storage's signed requests: a PUT signed in its Authorization header ("OSS keyId:signature"), a GET signed in
     * its query (OSSAccessKeyId, Expires, Signature); both with temporary credentials of CloudServices and their
     * security token. The object is kept under its key.
     */
    private void storage(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        String keyId;
        String signature;
        String date;
        String token;
        if ("PUT".equals(method)) {
            String authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            keyId = authorization.startsWith("OSS ") && authorization.contains(":") ? authorization.substring(4, authorization.lastIndexOf(':')) : "";
            signature = authorization.substring(authorization.lastIndexOf(':') + 1);
            date = String.valueOf(ex.getRequestHeaders().getFirst("Date"));
            token = String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token"));
        } else {
            keyId = q.get("OSSAccessKeyId");
            signature = q.get("Signature");
            date = q.get("Expires");
            token = q.get("security-token");
            if (Long.parseLong(date) < System.currentTimeMillis() / 1000) {
                send(ex, 403, "text/plain", "expired".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String key = null;
        for (String bucket : buckets()) {
            String candidate = path.startsWith("/" + bucket + "/") ? path.substring(bucket.length() + 2) : path.substring(1);
            String resource = "/" + bucket + "/" + candidate + ("GET".equals(method) ? "?security-token=" + token : "");
            String headers = "PUT".equals(method) ? "x-oss-security-token:" + token + "\n" : "";
            String contentMd5 = "PUT".equals(method) ? nz(ex.getRequestHeaders().getFirst("Content-MD5")) : "";
            String contentType = "PUT".equals(method) ? nz(ex.getRequestHeaders().getFirst("Content-Type")) : "";
            String toSign = method + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + headers + resource;
            // Temporary credentials are checked here without a token service. The security token
            // must have the form "expiry:hex HMAC of keyId plus expiry under the storage secret",
            // and its signing secret is derived from the storage secret by stsSecret. The real
            // object storage validates issued temporary credentials and does not derive them from
            // its own secret this way.
            if (validToken(keyId, token) && signature.equals(hmacBase64(stsSecret(storageSecret(), keyId), toSign))) {
                key = candidate;
            }
        }
        // Refusals and misses get a plain-text body ("signature", "expired") or none at all. The
        // real object storage answers its errors with an XML error document.
        if (key == null) {
            send(ex, 403, "text/plain", "signature".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            objects.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + CloudServices.md5(body).toUpperCase() + "\"");
            send(ex, 200, "text/plain", new byte[0]);
        } else if (objects.containsKey(key)) {
            send(ex, 200, "application/octet-stream", objects.get(key));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private boolean validToken(String keyId, String token) {
        int colon = token.indexOf(':');
        return colon > 0 && Long.parseLong(token.substring(0, colon)) > System.currentTimeMillis() / 1000
                && token.substring(colon + 1).equals(hmacHex(storageSecret(), keyId + token.substring(0, colon)));
    }

    private List<String> buckets() {
        List<String> buckets = new ArrayList<>();
        if (cloud.has("storage")) {
            for (JsonElement region : cloud.getAsJsonObject("storage").getAsJsonArray("regions")) {
                buckets.add(str(region.getAsJsonObject(), "bucket"));
            }
        }
        return buckets;
    }

    private String storageSecret() {
        return cloud.has("storage") ? str(cloud.getAsJsonObject("storage"), "secret") : "";
    }

    /**
     * The secret of temporary credentials: derived from the storage's own secret and the key id.
     */
    static String stsSecret(String master, String keyId) {
        return hmacHex(master, "sts:" + keyId);
    }

    static String hmacHex(String secret, String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hmac(secret, text)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String hmacBase64(String secret, String text) {
        return Base64.getEncoder().encodeToString(hmac(secret, text));
    }

    private static byte[] hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static JsonObject result(int ret, JsonObject data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("ret", ret);
        rsp.addProperty("msg", ret == OK ? "ok" : "error " + ret);
        if (data != null) {
            rsp.add("data", data);
        }
        return rsp;
    }

    private static void json(HttpExchange ex, JsonObject rsp) throws IOException {
        ex.getResponseHeaders().add("Set-Cookie", "beegosessionID=" + Integer.toHexString(ex.getRemoteAddress().getPort()) + "; Path=/");
        send(ex, 200, "application/json; charset=utf-8", rsp.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain page with the text, or the "login expired" page when there is none (a token that is not valid).
     */
    private static void page(HttpExchange ex, String text) throws IOException {
        String html = "<html><head><title>Cloud</title></head><body><h1>"
                + (text == null ? "Login expired (ret " + TOKEN + ")" : text) + "</h1></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static Iterable<JsonElement> array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
