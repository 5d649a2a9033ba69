// Stand-in for the cloud server's AI face service: the faces that AI devices saw (registered persons and strangers),
// their sightings, the access tokens of the AI HTTP service, and the visitor statistics that service computes
// (POST /aiservice, answered through HttpStandIn). Seeded from "aiFaces" and "aiVisits" of the data file; each
// sighting is also a face message (DP 526) of the device in CloudServer's message store. Part of the CloudServer
// stand-in.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Data file: {@code "aiFaces": {cid: [{personId, personName, objectType, star, faceId, imgUrl, sex, age}...]}}
 * (objectType 0 a stranger, known by faceId; 1 a registered person, 3 on the blacklist, 4 on the whitelist) and
 * {@code "aiVisits": {cid: [[personId or faceId, seconds before the start, temperature]...]}}.
 * <p>
 * UniversalMsg requests (typeID, body -> answer body): 14 any -> [token, expiry s]; 25 [cid, beginTime, star,
 * personType] -> [total, [visitor...]]; 17 [cid, personType, personId, beginTime, temperatureType] ->
 * [[[msgId, version, value]...]].
 */
final class AiStore {

    private static final MessagePack MSGPACK = new MessagePack();
    private static final int FACE_MSG = 526;
    /** Ids of the AI message list: SD card, face sightings, registered faces. */
    private static final List<Integer> AI_MSGS = Arrays.asList(222, 526, 527);
    private static final int PAGE = 20;
    private static final int TOKEN_SECONDS = 3600;
    private static final float FEVER = 37.3f;

    private static final class Face {
        String personId = "";
        String personName = "";
        String faceId = "";
        String imgUrl = "";
        String sex = "";
        int objectType;
        boolean star;
        int age;

        /** The id the sightings name it by. */
        String key() {
            return personId.isEmpty() ? faceId : personId;
        }

        boolean registered() {
            return objectType != 0;
        }
    }

    private final CloudServer server;
    private final Random random = new Random();
    private final Map<String, List<Face>> faces = new HashMap<>();
    /** Per device: the face of each sighting, by its message version. */
    private final Map<String, Map<Long, Face>> sightings = new HashMap<>();
    /** Token -> expiry (s). */
    private final Map<String, Long> tokens = new HashMap<>();

    AiStore(CloudServer server, JsonObject root) {
        this.server = server;
        long now = System.currentTimeMillis() / 1000;
        if (root.has("aiFaces")) {
            for (Map.Entry<String, JsonElement> perCid : root.getAsJsonObject("aiFaces").entrySet()) {
                List<Face> list = new ArrayList<>();
                for (JsonElement e : perCid.getValue().getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Face f = new Face();
                    f.personId = str(o, "personId");
                    f.personName = str(o, "personName");
                    f.faceId = str(o, "faceId");
                    f.imgUrl = o.has("imgUrl") ? str(o, "imgUrl") : perCid.getKey() + "/face/" + f.faceId + ".jpg";
                    f.sex = str(o, "sex");
                    f.objectType = o.has("objectType") ? o.get("objectType").getAsInt() : 0;
                    f.star = o.has("star") && o.get("star").getAsBoolean();
                    f.age = o.has("age") ? o.get("age").getAsInt() : 0;
                    list.add(f);
                }
                faces.put(perCid.getKey(), list);
            }
        }
        if (root.has("aiVisits")) {
            for (Map.Entry<String, JsonElement> perCid : root.getAsJsonObject("aiVisits").entrySet()) {
                String cid = perCid.getKey();
                for (JsonElement e : perCid.getValue().getAsJsonArray()) {
                    JsonArray v = e.getAsJsonArray();
                    Face f = face(cid, v.get(0).getAsString());
                    long time = now - v.get(1).getAsLong();
                    double temperature = v.size() > 2 ? v.get(2).getAsDouble() : 0;
                    List<Object> person = CloudServer.list(f.registered() ? f.personName : "", temperature);
                    // DPCameraAIWarmMsg [time, regionType, [[name, Temperature]...]]
                    server.storeHistory(cid, FACE_MSG, time * 1000,
                            CloudServer.pack(time, 0, CloudServer.list(person)));
                    sightings.computeIfAbsent(cid, k -> new HashMap<>()).put(time * 1000, f);
                }
            }
        }
    }

    /**
     * The answer body of a UniversalMsg request, null for a type this store does not serve. (Called under the
     * server's lock, which guards this store's state.)
     */
    byte[] answer(CloudServer.Client c, int type, byte[] req) throws IOException {
        switch (type) {
            case 14: {
                String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                long expiry = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
                tokens.put(token, expiry);
                return CloudServer.pack(token, expiry);
            }
            case 25:
                return visitors(c, MSGPACK.createBufferUnpacker(req).readValue().asArrayValue());
            case 17:
                return messages(c, MSGPACK.createBufferUnpacker(req).readValue().asArrayValue());
            default:
                return null;
        }
    }

    /**
     * FaceFigureParam [cid, beginTime, star, personType]: the faces seen (personType -1 all, else that objectType),
     * starred first then the latest seen first, a page after the last one sent (its lastTime and star).
     */
    private byte[] visitors(CloudServer.Client c, ArrayValue q) {
        String cid = CloudServer.s(q, 0);
        long begin = CloudServer.l(q, 1);
        boolean lastStar = CloudServer.i(q, 2) != 0;
        int personType = (int) CloudServer.i(q, 3);
        Map<Face, long[]> seen = seen(cid, 0, Long.MAX_VALUE);
        List<Face> shown = new ArrayList<>();
        for (Face f : seen.keySet()) {
            if (personType == -1 || f.objectType == personType) {
                shown.add(f);
            }
        }
        shown.sort(Comparator.comparing((Face f) -> !f.star).thenComparing(f -> -seen.get(f)[1]));
        List<Object> page = new ArrayList<>();
        if (server.owns(c, cid)) {
            for (Face f : shown) {
                long last = seen.get(f)[1];
                boolean after = begin == 0 || (lastStar ? !f.star || last < begin : !f.star && last < begin);
                if (after && page.size() < PAGE) {
                    page.add(CloudServer.list(f.personId, f.personName, f.objectType, f.star, last,
                            CloudServer.list(CloudServer.list(f.faceId, f.imgUrl, 0))));
                }
            }
        }
        return CloudServer.pack(server.owns(c, cid) ? shown.size() : 0, page);
    }

    /**
     * FetchMsgListReq [cid, personType, personId, beginTime, temperatureType]: the AI messages (personType 3) or the
     * sightings of one person (2) or stranger face (1; every stranger for an empty id), older than beginTime (a
     * message version; 0 = newest), a page; temperatureType 2 keeps the sightings with a fever only.
     */
    private byte[] messages(CloudServer.Client c, ArrayValue q) throws IOException {
        String cid = CloudServer.s(q, 0);
        int personType = (int) CloudServer.i(q, 1);
        String who = CloudServer.s(q, 2);
        boolean feverOnly = CloudServer.i(q, 4) == 2;
        List<Object> page = new ArrayList<>();
        if (server.owns(c, cid)) {
            Map<Long, Face> byVersion = sightings.getOrDefault(cid, Collections.emptyMap());
            for (Object[] dp : server.dpValues(cid, AI_MSGS, CloudServer.l(q, 3))) {
                Face f = byVersion.get((Long) dp[1]);
                boolean wanted = personType == 3 || f != null && (personType == 2 ? who.equals(f.personId)
                        : !f.registered() && (who.isEmpty() || who.equals(f.faceId)));
                if (wanted && (!feverOnly || fever((byte[]) dp[2])) && page.size() < PAGE) {
                    page.add(CloudServer.list(dp));
                }
            }
        }
        return CloudServer.pack(page);
    }

    private static boolean fever(byte[] faceMsg) throws IOException {
        Value v = MSGPACK.createBufferUnpacker(faceMsg).readValue();
        for (Value person : CloudServer.arr(v.asArrayValue(), 2)) {
            if (person.asArrayValue().size() > 1 && person.asArrayValue().get(1).asFloatValue().getFloat() >= FEVER) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- the AI HTTP service

    /**
     * POST /aiservice, a JSON body {action, auth_token, cid, ...}: the visitor statistics of the device's sightings
     * between begin_time and end_time (s). An unknown or expired token or device is refused.
     */
    String statistics(String body) {
        synchronized (server) {
            return statistics(JsonParser.parseString(body).getAsJsonObject());
        }
    }

    private String statistics(JsonObject q) {
        String cid = str(q, "cid");
        Long expiry = tokens.get(str(q, "auth_token"));
        if (expiry == null || expiry < System.currentTimeMillis() / 1000 || !faces.containsKey(cid)) {
            return "{\"code\":401,\"msg\":\"refused\"}";
        }
        long end = q.get("end_time").getAsLong();
        switch (str(q, "action")) {
            case "GetVisitorCountByCid":
                return visitorCount(cid, q.get("begin_time").getAsLong(), end, q.get("interval").getAsInt() == 1 ? 3600 : 86400);
            case "GetVisitorDistributionByCid":
                return distribution(cid, q.get("begin_time").getAsLong(), end);
            case "ListVipOrderByVisitNumber":
                return vipOrder(cid, begin(q.get("type").getAsInt(), end), end, q.get("limit").getAsInt(), q.get("offset").getAsInt());
            default:
                return "{\"code\":400,\"msg\":\"unknown action\"}";
        }
    }

    /** {total, vip_total, data: [{time, sub_total}...]}: sightings per interval, from begin. */
    private String visitorCount(String cid, long begin, long end, int interval) {
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        int total = 0;
        int vip = 0;
        for (long from = begin; from < end; from += interval) {
            int sub = 0;
            for (Face f : sightings(cid, from, Math.min(from + interval, end)).values()) {
                sub++;
                vip += f.registered() ? 1 : 0;
            }
            total += sub;
            JsonObject bucket = new JsonObject();
            bucket.addProperty("time", from);
            bucket.addProperty("sub_total", sub);
            data.add(bucket);
        }
        out.addProperty("total", total);
        out.addProperty("vip_total", vip);
        out.add("data", data);
        return out.toString();
    }

    /** {sex_count: {male, female}, age_count: [{age, number}...]}: the sightings by sex and by age. */
    private String distribution(String cid, long begin, long end) {
        int male = 0;
        int female = 0;
        Map<Integer, Integer> ages = new LinkedHashMap<>();
        for (Face f : sightings(cid, begin, end).values()) {
            male += "male".equals(f.sex) ? 1 : 0;
            female += "female".equals(f.sex) ? 1 : 0;
            ages.merge(f.age, 1, Integer::sum);
        }
        JsonObject sex = new JsonObject();
        sex.addProperty("male", male);
        sex.addProperty("female", female);
        JsonArray ageCount = new JsonArray();
        for (Map.Entry<Integer, Integer> e : ages.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("age", e.getKey());
            o.addProperty("number", e.getValue());
            ageCount.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("sex_count", sex);
        out.add("age_count", ageCount);
        return out.toString();
    }

    /** {data: [{oss_type, face_url, person_name, age, sex, last_visit_time, visit_number}...]}: registered persons, most sightings first. */
    private String vipOrder(String cid, long begin, long end, int limit, int offset) {
        Map<Face, long[]> seen = seen(cid, begin, end);
        List<Face> vips = new ArrayList<>();
        for (Face f : seen.keySet()) {
            if (f.registered()) {
                vips.add(f);
            }
        }
        vips.sort(Comparator.comparing((Face f) -> -seen.get(f)[0]).thenComparing(f -> -seen.get(f)[1]));
        JsonArray data = new JsonArray();
        for (Face f : vips.subList(Math.min(offset, vips.size()), Math.min(offset + limit, vips.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("oss_type", 0);
            o.addProperty("face_url", f.imgUrl);
            o.addProperty("person_name", f.personName);
            o.addProperty("age", String.valueOf(f.age));
            o.addProperty("sex", f.sex);
            o.addProperty("last_visit_time", String.valueOf(seen.get(f)[1]));
            o.addProperty("visit_number", String.valueOf(seen.get(f)[0]));
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out.toString();
    }

    /** The start of the ranking's range ending at end: 24 hours, or the midnight 6 or 29 days before. */
    private static long begin(int type, long end) {
        if (type == 1) {
            return end - 24 * 3600;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(end * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.DAY_OF_MONTH, type == 2 ? -6 : -29);
        return c.getTimeInMillis() / 1000;
    }

    // ---------------------------------------------------------------- sightings

    /** The device's face messages (still stored) in [from, to) s: their time (s) and face, newest first. */
    private Map<Long, Face> sightings(String cid, long from, long to) {
        Map<Long, Face> result = new LinkedHashMap<>();
        Map<Long, Face> byVersion = sightings.getOrDefault(cid, Collections.emptyMap());
        for (Object[] dp : server.dpValues(cid, Collections.singletonList(FACE_MSG), 0)) {
            long time = (Long) dp[1] / 1000;
            Face f = byVersion.get((Long) dp[1]);
            if (f != null && time >= from && time < to) {
                result.put(time, f);
            }
        }
        return result;
    }

    /** Per face seen in [from, to) s: {sightings, last seen (s)}. */
    private Map<Face, long[]> seen(String cid, long from, long to) {
        Map<Face, long[]> seen = new LinkedHashMap<>();
        for (Map.Entry<Long, Face> e : sightings(cid, from, to).entrySet()) {
            long[] s = seen.computeIfAbsent(e.getValue(), k -> new long[2]);
            s[0]++;
            s[1] = Math.max(s[1], e.getKey());
        }
        return seen;
    }

    private Face face(String cid, String key) {
        for (Face f : faces.getOrDefault(cid, Collections.emptyList())) {
            if (f.key().equals(key)) {
                return f;
            }
        }
        throw new IllegalArgumentException("aiVisits: no face " + key + " of " + cid);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
