// Stand-in for the AI services behind the app's face library, door access, attendance and AI face messages (a vendor
// cloud service): the persons of each account with their face pictures, the strangers' faces its devices saw, the
// door and attendance authorisations of its AI devices, an attendance rule per device, the check-in and door events,
// and the visits the devices saw (kept as their AI face messages, DP 526, in CloudServer's DP store). It answers the
// HTTP routes /aiapp, /ai_checkin and /aiservice (through HttpStandIn, see serveOn) and the universal requests 14,
// 17, 18, 20, 23 and 25 (through CloudServer), from one state seeded from the "ai" object of the data file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The data file's "ai" object, per account:
 * <pre>
 * "a@b": {
 *   "devices": {"cid": faceTotal, ...},                      the account's AI face devices
 *   "persons": [{"id", "name", "type" (1 VIP, 3 blacklist, 4 whitelist), "star", "picture", "created" (s), "sex",
 *                "age"}],
 *   "faces": {"face id": {"picture", "sex", "age"}},        strangers' faces
 *   "door": {"cid": ["person id", ...]}, "attendance": {"cid": [...]},   who is authorised where
 *   "rules": {"cid": {"name", "work_time_am", "work_time_pm", "work_week", "since" (day it begins)}},
 *   "checkins": [{"cid", "person", "day", "at", "temperature"}], "doors": [{"cid", "person", "day", "at"}],
 *   "visits": [{"cid", "person" or "face", "day", "at", "temperature"}]
 * }
 * </pre>
 * "day" counts days from today (0 today, -1 yesterday) and "at" is "HH:mm" on this machine's clock, or "ago" is the
 * seconds before the start. A picture is
 * "#rrggbb" (a face of that colour, drawn) or "blank" (a plain frame). Every HTTP request must carry an auth_token
 * that universal request 14 handed out (code 100 otherwise); a missing parameter is refused with 101.
 */
public class AiStore {
    static final int OK = 200;
    static final int PERMISSION = 100;
    static final int PARAMS = 101;
    static final int NO_FACE = 103;
    static final int REGISTERED_NAME = 107;
    static final int NO_RULE = 10400;
    /** The AI services' port, as the app names it (OssState, RetrofitCore). */
    static final int PORT = 8082;
    static final int AI_MESSAGE = 526;
    /** The AI message list's ids: SD card, face sightings, registered faces. */
    private static final List<Integer> AI_MESSAGES = Arrays.asList(222, AI_MESSAGE, 527);
    static final float FEVER = 37.3f;
    private static final int PAGE = 20;
    private static final MessagePack MSGPACK = new MessagePack();
    /** How long a device takes to learn a registered face (after the reply to the app). */
    private static final long REGISTER_MS = 1000;
    private static final ScheduledExecutorService DEVICES = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AiStore-devices");
        t.setDaemon(true);
        return t;
    });

    private final CloudServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    /** token -> account and expiry (s) */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** uploaded objects (the app's storage key -> bytes), where a registered person's picture comes from */
    private java.util.function.Function<String, byte[]> objects = key -> null;

    private static final class Person {
        String id;
        String name;
        int type;
        boolean star;
        String picture;
        String image = "";
        long created;
        String sex = "";
        int age;
    }

    /** A stranger's face. */
    private static final class Face {
        String picture = "blank";
        String sex = "";
        int age;
    }

    private static final class Rule {
        String name;
        String persons;
        int timezone;
        String am;
        String pm;
        int week;
        /** the first day it counts */
        LocalDate since = LocalDate.now();
    }

    private static final class Event {
        String cid;
        String person;
        String name;
        long time;
        float temperature;
    }

    /** What the device knew of a visit (its 526 message is in CloudServer's DP store under the same version). */
    private static final class Visit {
        String person = "";
        String face = "";
    }

    private static final class Account {
        final Map<String, Integer> devices = new LinkedHashMap<>();
        final Map<String, Person> persons = new LinkedHashMap<>();
        final Map<String, Face> faces = new HashMap<>();
        final Map<String, Set<String>> door = new HashMap<>();
        final Map<String, Set<String>> attendance = new HashMap<>();
        final Map<String, Rule> rules = new HashMap<>();
        final List<Event> checkins = new ArrayList<>();
        final List<Event> doors = new ArrayList<>();
        final Map<String, Map<Long, Visit>> visits = new HashMap<>();
    }

    AiStore(CloudServer server, JsonObject root) {
        this.server = server;
        JsonObject seed = root.has("ai") ? root.getAsJsonObject("ai") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonObject()) {
                accounts.put(e.getKey(), load(e.getValue().getAsJsonObject()));
            }
        }
    }

    /** Answers the HTTP routes of the AI services on the HTTP stand-in. */
    public void serveOn(HttpStandIn http) {
        http.serve("/aiapp", this::http);
        http.serve("/ai_checkin", this::http);
        http.serve("/aiface/", this::http);
        http.serve("/aiservice", this::http);
    }

    /** Where the pictures that the app uploads can be read back (storage key -> bytes, null when absent). */
    public void setObjects(java.util.function.Function<String, byte[]> objects) {
        this.objects = objects;
    }

    // ---------------------------------------------------------------- data file

    private Account load(JsonObject o) {
        Account a = new Account();
        if (o.has("devices")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("devices").entrySet()) {
                a.devices.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        long created = System.currentTimeMillis() / 1000 - 86400;
        for (JsonElement element : array(o, "persons")) {
            JsonObject p = element.getAsJsonObject();
            Person person = new Person();
            person.id = text(p, "id");
            person.name = text(p, "name");
            person.type = p.has("type") ? p.get("type").getAsInt() : 1;
            person.star = p.has("star") && p.get("star").getAsBoolean();
            person.picture = p.has("picture") ? text(p, "picture") : "blank";
            // seeded persons are a minute apart, the first the newest, unless the file says when
            person.created = p.has("created") ? p.get("created").getAsLong() : created--;
            created -= 59;
            person.sex = text(p, "sex");
            person.age = p.has("age") ? p.get("age").getAsInt() : 0;
            a.persons.put(person.id, person);
        }
        if (o.has("faces")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("faces").entrySet()) {
                JsonObject f = e.getValue().getAsJsonObject();
                Face face = new Face();
                face.picture = f.has("picture") ? text(f, "picture") : "blank";
                face.sex = text(f, "sex");
                face.age = f.has("age") ? f.get("age").getAsInt() : 0;
                a.faces.put(e.getKey(), face);
            }
        }
        loadAuth(o, "door", a.door);
        loadAuth(o, "attendance", a.attendance);
        if (o.has("rules")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("rules").entrySet()) {
                JsonObject r = e.getValue().getAsJsonObject();
                Rule rule = new Rule();
                rule.name = text(r, "name");
                rule.am = text(r, "work_time_am");
                rule.pm = text(r, "work_time_pm");
                rule.week = r.get("work_week").getAsInt();
                rule.timezone = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
                rule.since = LocalDate.now().plusDays(r.has("since") ? r.get("since").getAsInt() : 0);
                a.rules.put(e.getKey(), rule);
            }
        }
        for (JsonElement element : array(o, "checkins")) {
            a.checkins.add(event(a, element.getAsJsonObject()));
        }
        for (JsonElement element : array(o, "doors")) {
            a.doors.add(event(a, element.getAsJsonObject()));
        }
        for (JsonElement element : array(o, "visits")) {
            JsonObject v = element.getAsJsonObject();
            Event seen = event(a, v);
            Visit visit = new Visit();
            visit.person = text(v, "person");
            visit.face = text(v, "face");
            long version = seen.time * 1000;
            a.visits.computeIfAbsent(seen.cid, k -> new HashMap<>()).put(version, visit);
            server.storeHistory(seen.cid, AI_MESSAGE, version, aiMessage(seen));
        }
        return a;
    }

    private static void loadAuth(JsonObject o, String key, Map<String, Set<String>> into) {
        if (o.has(key)) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) {
                Set<String> ids = into.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>());
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
            }
        }
    }

    private static Event event(Account a, JsonObject o) {
        Event e = new Event();
        e.cid = text(o, "cid");
        e.person = text(o, "person");
        Person p = a.persons.get(e.person);
        e.name = p == null ? "" : p.name;
        if (o.has("ago")) {
            e.time = System.currentTimeMillis() / 1000 - o.get("ago").getAsLong();
        } else {
            LocalDate day = LocalDate.now().plusDays(o.has("day") ? o.get("day").getAsInt() : 0);
            e.time = day.atTime(LocalTime.parse(text(o, "at"))).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        e.temperature = o.has("temperature") ? o.get("temperature").getAsFloat() : 0f;
        return e;
    }

    /** The AI face message (526) of a visit: [time, regionType, [[name, temperature]]]. */
    private static byte[] aiMessage(Event seen) {
        return CloudServer.packValue(Arrays.asList(seen.time, 0,
                Arrays.asList(Arrays.asList(seen.name, (double) seen.temperature))));
    }

    // ---------------------------------------------------------------- universal requests (CloudServer)

    static boolean answers(int type) {
        return type == 14 || type == 17 || type == 18 || type == 20 || type == 23 || type == 25;
    }

    /**
     * The rsp of UniversalMsg type 14 (OSS token: [token, expiry s]), 17 (FetchMsgListRsp), 18 (DeleteFaceReq: int),
     * 20 (AIRenamePersonRsp), 23 (AttentionUserReq: int) or 25 (VisitorList) for the account's request body.
     *
     * @param host the address the app reached the server at; the AI services' pictures are on its port 8082
     */
    byte[] universal(String account, String host, int type, byte[] req) throws IOException {
        synchronized (server) {
            Account a = accounts.computeIfAbsent(account, k -> new Account());
            ArrayValue r = type == 14 ? null : unpack(req);
            switch (type) {
                case 14: {
                    String token = "T" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    long expiry = System.currentTimeMillis() / 1000 + 3600;
                    tokens.put(token, new Object[]{account, expiry});
                    return CloudServer.packValue(Arrays.asList(token, expiry));
                }
                case 17:
                    return messages(a, account, r);
                case 18:
                    return CloudServer.packValue(deleteFace(a, CloudServer.s(r, 0), (int) CloudServer.i(r, 1), CloudServer.s(r, 2)) ? 0 : 1);
                case 20: {
                    Person p = a.persons.get(CloudServer.s(r, 1));
                    String name = CloudServer.s(r, 2).trim();
                    boolean ok = p != null && !name.isEmpty();
                    if (ok) {
                        p.name = name;
                    }
                    return CloudServer.pack(CloudServer.s(r, 0), CloudServer.s(r, 1), name, ok ? 0 : 1);
                }
                case 23: {
                    Person p = a.persons.get(CloudServer.s(r, 1));
                    if (p != null) {
                        p.star = CloudServer.i(r, 2) != 0;
                    }
                    return CloudServer.packValue(p == null ? 1 : 0);
                }
                default:
                    return visitors(a, account, "http://" + host + ":" + PORT, r);
            }
        }
    }

    /**
     * FetchMsgListReq [cid, personType, personId, beginTime, temperatureType] -> [[[msgId, version, message]...]]:
     * a page of the device's AI messages (personType 3: SD card notes, sightings and registered faces) or of its
     * sightings of one person (2) or stranger face (1; every stranger for an empty id), older than beginTime (a
     * message version; 0 = the newest), newest first; temperatureType 2 keeps the sightings with a fever only.
     * Nothing for a device that is not the account's.
     */
    private byte[] messages(Account a, String account, ArrayValue r) {
        String cid = CloudServer.s(r, 0);
        int kind = (int) CloudServer.i(r, 1);
        String id = CloudServer.s(r, 2);
        boolean fever = CloudServer.i(r, 4) == 2;
        List<Object> list = new ArrayList<>();
        for (Object[] m : owns(account, cid) ? server.dpValues(cid, AI_MESSAGES, CloudServer.i(r, 3)) : new ArrayList<Object[]>()) {
            Visit v = visit(a, cid, (long) m[1]);
            boolean match = kind == 3 || (AI_MESSAGE == (int) m[0] && ((kind == 2 && v.person.equals(id))
                    || (kind == 1 && v.person.isEmpty() && (id.isEmpty() || v.face.equals(id)))));
            if (match && (!fever || temperature((byte[]) m[2]) >= FEVER) && list.size() < PAGE) {
                list.add(Arrays.asList(m));
            }
        }
        return CloudServer.pack(list);
    }

    private boolean owns(String account, String cid) {
        for (String[] d : server.devicesOf(account)) {
            if (d[0].equals(cid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * FaceFigureParam [cid, beginTime, star, personType] -> VisitorList [total, [visitor...]]: the persons and
     * stranger faces the device saw, starred ones first, each group by its last visit, newest first; a page goes on
     * after (star, beginTime). personType -1 all, 0 strangers, else that person type. None of a device that is not
     * the account's.
     */
    private byte[] visitors(Account a, String account, String base, ArrayValue r) {
        String cid = CloudServer.s(r, 0);
        long before = CloudServer.i(r, 1);
        boolean afterStar = CloudServer.i(r, 2) != 0;
        int type = (int) CloudServer.i(r, 3);
        Map<String, Object[]> seen = new LinkedHashMap<>();
        for (long version : owns(account, cid) ? sightings(cid) : new ArrayList<Long>()) {
            Visit v = visit(a, cid, version);
            Person p = a.persons.get(v.person);
            String key = p != null ? v.person : "face:" + v.face;
            if ((type == 0 && p != null) || (type > 0 && (p == null || p.type != type))) {
                continue;
            }
            Object[] visitor = seen.get(key);
            if (visitor == null) {
                visitor = new Object[]{p, v, version / 1000, new ArrayList<Object>()};
                seen.put(key, visitor);
            }
            @SuppressWarnings("unchecked")
            List<Object> details = (List<Object>) visitor[3];
            details.add(Arrays.asList(v.face.isEmpty() ? "v" + version : v.face,
                    base + "/aiface/visit/" + cid + "/" + version + ".png", -1));
        }
        List<Object[]> all = new ArrayList<>(seen.values());
        all.sort((x, y) -> {
            boolean sx = x[0] != null && ((Person) x[0]).star;
            boolean sy = y[0] != null && ((Person) y[0]).star;
            return sx != sy ? (sx ? -1 : 1) : Long.compare((long) y[2], (long) x[2]);
        });
        List<Object> page = new ArrayList<>();
        for (Object[] x : all) {
            Person p = (Person) x[0];
            boolean star = p != null && p.star;
            boolean after = before == 0 || (afterStar ? !star || (long) x[2] < before : !star && (long) x[2] < before);
            if (after && page.size() < PAGE) {
                page.add(Arrays.asList(p == null ? "" : p.id, p == null ? "" : p.name, p == null ? 0 : p.type, star,
                        x[2], x[3]));
            }
        }
        return CloudServer.pack(all.size(), page);
    }

    /** The versions of the device's face sightings still stored, newest first. */
    private List<Long> sightings(String cid) {
        List<Long> versions = new ArrayList<>();
        for (Object[] m : server.dpValues(cid, Collections.singletonList(AI_MESSAGE), 0)) {
            versions.add((long) m[1]);
        }
        return versions;
    }

    private static Visit visit(Account a, String cid, long version) {
        Visit v = a.visits.getOrDefault(cid, new HashMap<>()).get(version);
        if (v == null) {
            // a message the device stored without telling who it was: a stranger's face of its own
            v = new Visit();
            v.face = "v" + version;
        }
        return v;
    }

    private static float temperature(byte[] message) {
        try {
            ArrayValue persons = unpack(message).get(2).asArrayValue();
            Value t = persons.get(0).asArrayValue().get(1);
            return t.isFloatValue() ? t.asFloatValue().getFloat() : t.asIntegerValue().getInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * DeleteFaceReq: forgets the device's visits of a face (type 1, a stranger) or a person (type 2).
     */
    private boolean deleteFace(Account a, String cid, int type, String id) {
        boolean found = false;
        for (long version : sightings(cid)) {
            Visit v = visit(a, cid, version);
            if ((type == 1 && v.person.isEmpty() && v.face.equals(id)) || (type == 2 && v.person.equals(id))) {
                server.removeDp(cid, AI_MESSAGE, version);
                found = true;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- HTTP (HttpStandIn)

    private HttpStandIn.Answer http(String path, String host, byte[] body) throws IOException {
        synchronized (server) {
            if (path.startsWith("/aiface/")) {
                byte[] png = picture(path.substring("/aiface/".length()));
                return png == null ? null : new HttpStandIn.Answer("image/png", png);
            }
            JsonObject q;
            try {
                q = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                q = new JsonObject();
            }
            JsonObject reply;
            Object[] token = tokens.get(text(q, "auth_token"));
            if (token == null || (long) token[1] < System.currentTimeMillis() / 1000) {
                reply = code(PERMISSION);
            } else {
                try {
                    Account a = accounts.computeIfAbsent((String) token[0], k -> new Account());
                    reply = action(a, (String) token[0], "http://" + host, text(q, "action"), q);
                } catch (IllegalArgumentException | java.time.DateTimeException e) {
                    // a parameter missing or not of its form
                    reply = code(PARAMS);
                }
            }
            return new HttpStandIn.Answer("application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject action(Account a, String account, String base, String action, JsonObject q) {
        switch (action) {
            case "ListPersonV2":
                return listPersons(a, base, q);
            case "ListCameraPersonByCid":
                return listCameraPersons(a, base, q);
            case "ListT02Device":
                return listDevices(a, account, q);
            case "RegisterCameraPerson":
                return register(a, account, q);
            case "DeletePerson":
                return deletePersons(a, q);
            case "ChangePersonType": {
                Person p = a.persons.get(need(q, "person_id"));
                int type = number(q, "person_type");
                if (p == null || !isPersonType(type)) {
                    return code(PARAMS);
                }
                p.type = type;
                return code(OK);
            }
            case "AccessControlAuth":
                return authorise(a, q);
            case "GetCheckinRule":
                return rule(a, need(q, "cid"));
            case "SetCheckinRule":
            case "EditCheckinRule":
                return saveRule(a, q, "SetCheckinRule".equals(action));
            case "DelCheckinRule":
                return code(a.rules.remove(need(q, "cid")) == null ? NO_RULE : OK);
            case "CheckinGeneralDay":
                return day(a, base, LocalDate.parse(need(q, "day")), need(q, "cid"));
            case "CheckinGeneralMonth":
                return monthState(a, null, month(q));
            case "CheckinListMonthAll":
                return monthAll(a, base, month(q));
            case "CheckinListMonthOne":
                return monthOne(a, base, month(q), need(q, "person_id"));
            case "CheckinList":
                return checkinList(a, base, q);
            case "ListAccessControlMsg":
                return doorList(a, base, q);
            case "ListPersonAccessControlMsg":
                return personDoorList(a, base, q);
            case "GetVisitorCountByCid":
                return visitorCount(a, device(a, q), Long.parseLong(need(q, "begin_time")), Long.parseLong(need(q, "end_time")),
                        number(q, "interval") == 1 ? 3600 : 86400);
            case "GetVisitorDistributionByCid":
                return distribution(a, device(a, q), Long.parseLong(need(q, "begin_time")), Long.parseLong(need(q, "end_time")));
            case "ListVipOrderByVisitNumber": {
                long end = Long.parseLong(need(q, "end_time"));
                return vipOrder(a, base, device(a, q), begin(number(q, "type"), end), end, number(q, "limit"), number(q, "offset"));
            }
            default:
                return code(PARAMS);
        }
    }

    // ------------------------------------------------ persons

    /** ListPersonV2 (offset, limit, person_type -1 for all, person_name part of the name): newest first. */
    private JsonObject listPersons(Account a, String base, JsonObject q) {
        int type = number(q, "person_type");
        String name = q.has("person_name") ? text(q, "person_name") : "";
        List<Person> match = new ArrayList<>();
        int[] counts = new int[5];
        for (Person p : newestFirst(a)) {
            counts[p.type]++;
            if ((type == -1 || p.type == type) && p.name.contains(name)) {
                match.add(p);
            }
        }
        JsonObject reply = page(base, match, number(q, "offset"), number(q, "limit"));
        reply.addProperty("vip_count", counts[1]);
        reply.addProperty("black_count", counts[3]);
        reply.addProperty("white_count", counts[4]);
        return reply;
    }

    /**
     * ListCameraPersonByCid (cid, auth_type 1 door / 2 attendance, access_type 0 all authorised / 1, 3 authorised /
     * 2, 4 not authorised, person_type, offset: the create_time to go on before, 0 from the newest, limit).
     */
    private JsonObject listCameraPersons(Account a, String base, JsonObject q) {
        String cid = need(q, "cid");
        int access = number(q, "access_type");
        int type = number(q, "person_type");
        long before = q.has("offset") ? q.get("offset").getAsLong() : 0;
        Set<String> granted = (number(q, "auth_type") == 1 ? a.door : a.attendance).getOrDefault(cid, new LinkedHashSet<>());
        List<Person> match = new ArrayList<>();
        int authorised = 0;
        int unauthorised = 0;
        for (Person p : newestFirst(a)) {
            if (type != -1 && p.type != type) {
                continue;
            }
            boolean has = granted.contains(p.id);
            authorised += has ? 1 : 0;
            unauthorised += has ? 0 : 1;
            if (has == (access != 2 && access != 4)) {
                match.add(p);
            }
        }
        int count = match.size();
        match.removeIf(p -> before > 0 && p.created >= before);
        JsonObject reply = page(base, match, 0, number(q, "limit"));
        reply.addProperty("count", count);
        reply.addProperty("authorized_count", authorised);
        reply.addProperty("unauthorized_count", unauthorised);
        return reply;
    }

    private static List<Person> newestFirst(Account a) {
        List<Person> list = new ArrayList<>(a.persons.values());
        list.sort((x, y) -> Long.compare(y.created, x.created));
        return list;
    }

    private JsonObject page(String base, List<Person> persons, int offset, int limit) {
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, offset); i < persons.size() && data.size() < limit; i++) {
            Person p = persons.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("person_id", p.id);
            o.addProperty("person_name", p.name);
            o.addProperty("person_desc", "");
            o.addProperty("face_url", faceUrl(base, p));
            o.addProperty("person_type", p.type);
            o.addProperty("is_star", p.star);
            o.addProperty("create_time", p.created);
            data.add(o);
        }
        JsonObject reply = code(OK);
        reply.add("data", data);
        reply.addProperty("count", persons.size());
        return reply;
    }

    private static String faceUrl(String base, Person p) {
        return p == null ? "" : base + "/aiface/person/" + p.id + ".png";
    }

    /** ListT02Device (search: part of the name or cid): the account's AI devices; status 1 while online. */
    private JsonObject listDevices(Account a, String account, JsonObject q) {
        String search = q.has("search") ? text(q, "search") : "";
        JsonArray datas = new JsonArray();
        for (String[] d : server.devicesOf(account)) {
            Integer total = a.devices.get(d[0]);
            if (total != null && (d[0].contains(search) || d[1].contains(search))) {
                JsonObject o = new JsonObject();
                o.addProperty("device_name", d[1]);
                o.addProperty("cid", d[0]);
                o.addProperty("status", Integer.parseInt(d[2]) > 0 ? 1 : 0);
                o.addProperty("face_total", total);
                o.addProperty("face_used", a.persons.size());
                datas.add(o);
            }
        }
        JsonObject reply = code(OK);
        reply.add("datas", datas);
        reply.addProperty("count", datas.size());
        return reply;
    }

    /**
     * RegisterCameraPerson (person_name, person_type, image_url: the uploaded picture's storage key, cid: one or
     * more, comma separated): a new person, unless the name is taken (107) or the picture is plain (103); each online device reports the face registered a moment later (push
     * 15011).
     */
    private JsonObject register(Account a, String account, JsonObject q) {
        String name = need(q, "person_name").trim();
        int type = number(q, "person_type");
        String image = need(q, "image_url");
        List<String> cids = Arrays.asList(need(q, "cid").split(","));
        if (name.isEmpty() || !isPersonType(type) || !a.devices.keySet().containsAll(cids)) {
            return code(PARAMS);
        }
        for (Person p : a.persons.values()) {
            if (p.name.equals(name)) {
                return code(REGISTERED_NAME);
            }
        }
        if (plain(objects.apply(image.replaceFirst("^/", "")))) {
            return code(NO_FACE);
        }
        Person p = new Person();
        p.id = "P" + Long.toHexString(random.nextLong() & 0xffffffffL);
        p.name = name;
        p.type = type;
        p.picture = "";
        p.image = image;
        p.created = System.currentTimeMillis() / 1000;
        a.persons.put(p.id, p);
        Map<String, Boolean> online = new HashMap<>();
        for (String[] d : server.devicesOf(account)) {
            online.put(d[0], Integer.parseInt(d[2]) > 0);
        }
        for (String cid : cids) {
            if (online.getOrDefault(cid, false)) {
                DEVICES.schedule(() -> server.push(account, CloudServer.pack(15011, cid, "", 0, cid, 0)),
                        REGISTER_MS, TimeUnit.MILLISECONDS);
            }
        }
        return code(OK);
    }

    /** DeletePerson (person_id: comma separated persons, or stranger faces whose visits go). */
    private JsonObject deletePersons(Account a, JsonObject q) {
        boolean found = false;
        for (String id : need(q, "person_id").split(",")) {
            if (a.persons.remove(id) != null) {
                a.door.values().forEach(ids -> ids.remove(id));
                a.attendance.values().forEach(ids -> ids.remove(id));
                found = true;
            }
            for (String cid : a.devices.keySet()) {
                found |= deleteFace(a, cid, 1, id);
            }
        }
        return code(found ? OK : PARAMS);
    }

    /** AccessControlAuth (person_id comma separated, cid, type: 1 attendance grant, 2 revoke, 3 door grant, 4 revoke). */
    private JsonObject authorise(Account a, JsonObject q) {
        String cid = need(q, "cid");
        int type = number(q, "type");
        List<String> ids = Arrays.asList(need(q, "person_id").split(","));
        if (!a.devices.containsKey(cid) || type < 1 || type > 4 || !a.persons.keySet().containsAll(ids)) {
            return code(PARAMS);
        }
        Set<String> granted = (type > 2 ? a.door : a.attendance).computeIfAbsent(cid, k -> new LinkedHashSet<>());
        if (type % 2 == 1) {
            granted.addAll(ids);
        } else {
            granted.removeAll(ids);
        }
        return code(OK);
    }

    private static boolean isPersonType(int type) {
        return type == 1 || type == 3 || type == 4;
    }

    // ------------------------------------------------ attendance

    private JsonObject rule(Account a, String cid) {
        Rule rule = a.rules.get(cid);
        if (rule == null) {
            return code(NO_RULE);
        }
        JsonObject reply = code(OK);
        reply.addProperty("name", rule.name);
        reply.addProperty("persons", String.join(",", attendants(a, cid)));
        reply.addProperty("timeZone", rule.timezone);
        reply.addProperty("work_time_am", rule.am);
        reply.addProperty("work_time_pm", rule.pm);
        reply.addProperty("work_week", rule.week);
        reply.addProperty("person_count", attendants(a, cid).size());
        return reply;
    }

    /**
     * SetCheckinRule (a device's rule, new or again) or EditCheckinRule (the rule it has): name, persons (comma separated, "none"
     * keeps those authorised), work_time_am and _pm ("HH:mm-HH:mm"), work_week (bit 0 Monday), timezone (s east of
     * GMT, Set only). The persons become the device's attendance authorisations.
     */
    private JsonObject saveRule(Account a, JsonObject q, boolean add) {
        String cid = need(q, "cid");
        Rule old = a.rules.get(cid);
        if (!a.devices.containsKey(cid)) {
            return code(PARAMS);
        }
        if (!add && old == null) {
            return code(NO_RULE);
        }
        Rule rule = new Rule();
        rule.name = need(q, "name");
        rule.am = need(q, "work_time_am");
        rule.pm = need(q, "work_time_pm");
        rule.week = number(q, "work_week");
        rule.timezone = add ? number(q, "timezone") : old.timezone;
        rule.since = old != null ? old.since : LocalDate.now(ZoneOffset.ofTotalSeconds(rule.timezone));
        String persons = need(q, "persons");
        if (!rule.am.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d") || !rule.pm.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d")) {
            return code(PARAMS);
        }
        if (!"none".equals(persons)) {
            Set<String> ids = new LinkedHashSet<>(persons.isEmpty() ? new ArrayList<>() : Arrays.asList(persons.split(",")));
            ids.retainAll(a.persons.keySet());
            a.attendance.put(cid, ids);
        }
        a.rules.put(cid, rule);
        return code(OK);
    }

    private static List<String> attendants(Account a, String cid) {
        List<String> ids = new ArrayList<>(a.attendance.getOrDefault(cid, new LinkedHashSet<>()));
        ids.retainAll(a.persons.keySet());
        return ids;
    }

    /** One person's day at a device under its rule: their check-ins (oldest first) and what was wrong. */
    private static final class Day {
        final List<Event> records = new ArrayList<>();
        boolean late;
        boolean early;
        boolean fever;
        boolean absent;

        boolean normal() {
            return !late && !early && !fever && !absent;
        }
    }

    /** The person's day, or null when it is no working day of the rule (before it, or still to come). */
    private static Day day(Account a, String cid, Rule rule, String person, LocalDate date) {
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(rule.timezone);
        LocalDateTime now = LocalDateTime.now(zone);
        if (date.isAfter(now.toLocalDate()) || date.isBefore(rule.since)
                || (rule.week & (1 << (date.getDayOfWeek().getValue() - 1))) == 0) {
            return null;
        }
        Day d = new Day();
        for (Event e : a.checkins) {
            if (e.cid.equals(cid) && e.person.equals(person) && local(e, zone).toLocalDate().equals(date)) {
                d.records.add(e);
                d.fever |= e.temperature >= FEVER;
            }
        }
        d.records.sort((x, y) -> Long.compare(x.time, y.time));
        LocalDateTime amStart = date.atTime(LocalTime.parse(rule.am.substring(0, 5)));
        LocalDateTime pmEnd = date.atTime(LocalTime.parse(rule.pm.substring(6)));
        if (d.records.isEmpty()) {
            d.absent = now.isAfter(date.atTime(LocalTime.parse(rule.am.substring(6))));
        } else {
            d.late = local(d.records.get(0), zone).isAfter(amStart);
            d.early = now.isAfter(pmEnd) && local(d.records.get(d.records.size() - 1), zone).isBefore(pmEnd);
        }
        return d;
    }

    private static LocalDateTime local(Event e, ZoneOffset zone) {
        return LocalDateTime.ofEpochSecond(e.time, 0, zone);
    }

    /** CheckinGeneralDay (day "yyyy-MM-dd", cid): who came late, left early, had a fever or did not come. */
    private JsonObject day(Account a, String base, LocalDate date, String cid) {
        Rule rule = a.rules.get(cid);
        if (rule == null) {
            return code(NO_RULE);
        }
        JsonArray late = new JsonArray();
        JsonArray early = new JsonArray();
        JsonArray fever = new JsonArray();
        JsonArray absent = new JsonArray();
        for (String person : attendants(a, cid)) {
            Day d = day(a, cid, rule, person, date);
            if (d == null) {
                continue;
            }
            Person p = a.persons.get(person);
            if (d.absent) {
                Event none = new Event();
                none.cid = cid;
                none.person = person;
                none.name = p.name;
                absent.add(record(a, base, none, 3));
            }
            if (d.late) {
                late.add(record(a, base, d.records.get(0), 1));
            }
            if (d.early) {
                early.add(record(a, base, d.records.get(d.records.size() - 1), 2));
            }
            for (Event e : d.records) {
                if (e.temperature >= FEVER) {
                    fever.add(record(a, base, e, status(d, e)));
                }
            }
        }
        JsonObject reply = code(OK);
        reply.add("came_late_datas", late);
        reply.add("left_early_datas", early);
        reply.add("abnormal_temperature_datas", fever);
        reply.add("no_checkin_datas", absent);
        return reply;
    }

    /** A check-in's status: 1 the day's first and late, 2 its last and early, else 0. */
    private static int status(Day d, Event e) {
        if (d.late && e == d.records.get(0)) {
            return 1;
        }
        return d.early && e == d.records.get(d.records.size() - 1) ? 2 : 0;
    }

    private JsonObject record(Account a, String base, Event e, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("person_id", e.person);
        o.addProperty("person_name", e.name);
        o.addProperty("face_url", faceUrl(base, a.persons.get(e.person)));
        o.addProperty("cid", e.cid);
        o.addProperty("time", e.time);
        o.addProperty("status", status);
        o.addProperty("temperature", e.temperature);
        o.addProperty("temperature_status", e.temperature >= FEVER ? 1 : 0);
        return o;
    }

    private static LocalDate month(JsonObject q) {
        return LocalDate.parse(need(q, "month") + "-01");
    }

    /** Every (device, attendant, working day) of the month so far, with its day, for one person or all. */
    private static List<Object[]> monthDays(Account a, String person, LocalDate month) {
        List<Object[]> days = new ArrayList<>();
        for (Map.Entry<String, Rule> rule : a.rules.entrySet()) {
            for (String id : attendants(a, rule.getKey())) {
                if (person != null && !person.equals(id)) {
                    continue;
                }
                for (LocalDate d = month; d.getMonth() == month.getMonth(); d = d.plusDays(1)) {
                    Day day = day(a, rule.getKey(), rule.getValue(), id, d);
                    if (day != null) {
                        days.add(new Object[]{id, day, rule.getKey()});
                    }
                }
            }
        }
        return days;
    }

    /** CheckinGeneralMonth (month "yyyy-MM"): the month's days of every attendant (or of one person) counted. */
    private static JsonObject monthState(Account a, String person, LocalDate month) {
        int[] n = new int[5];
        for (Object[] x : monthDays(a, person, month)) {
            Day d = (Day) x[1];
            n[0] += d.normal() ? 1 : 0;
            n[1] += d.late ? 1 : 0;
            n[2] += d.early ? 1 : 0;
            n[3] += d.fever ? 1 : 0;
            n[4] += d.absent ? 1 : 0;
        }
        JsonObject reply = code(OK);
        reply.addProperty("normal_number", n[0]);
        reply.addProperty("came_late_number", n[1]);
        reply.addProperty("left_early_number", n[2]);
        reply.addProperty("abnormal_temperature_number", n[3]);
        reply.addProperty("no_checkin_number", n[4]);
        return reply;
    }

    /** CheckinListMonthAll (month, limit, offset): per attendant the days they came, normal and not. */
    private JsonObject monthAll(Account a, String base, LocalDate month) {
        Map<String, int[]> per = new LinkedHashMap<>();
        for (Object[] x : monthDays(a, null, month)) {
            Day d = (Day) x[1];
            int[] n = per.computeIfAbsent((String) x[0], k -> new int[3]);
            n[0] += d.records.isEmpty() ? 0 : 1;
            n[1] += d.normal() ? 1 : 0;
            n[2] += d.normal() ? 0 : 1;
        }
        JsonArray datas = new JsonArray();
        for (Map.Entry<String, int[]> e : per.entrySet()) {
            Person p = a.persons.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("person_id", p.id);
            o.addProperty("person_name", p.name);
            o.addProperty("really_number", e.getValue()[0]);
            o.addProperty("normal_number", e.getValue()[1]);
            o.addProperty("abnormal_number", e.getValue()[2]);
            o.addProperty("face_url", faceUrl(base, p));
            datas.add(o);
        }
        JsonObject reply = code(OK);
        reply.add("datas", datas);
        return reply;
    }

    /** CheckinListMonthOne (month, person_id): the person's month counted and their check-ins. */
    private JsonObject monthOne(Account a, String base, LocalDate month, String person) {
        if (!a.persons.containsKey(person)) {
            return code(PARAMS);
        }
        JsonArray datas = new JsonArray();
        for (Object[] x : monthDays(a, person, month)) {
            Day d = (Day) x[1];
            for (Event e : d.records) {
                datas.add(record(a, base, e, status(d, e)));
            }
        }
        JsonObject reply = code(OK);
        reply.add("state", monthState(a, person, month));
        reply.add("datas", datas);
        return reply;
    }

    /**
     * CheckinList (begin_time, end_time "yyyy-MM-dd", cid or all, status and temperature_status -1 any,
     * person_name part of the name, offset, limit): the check-ins of those days, newest first.
     */
    private JsonObject checkinList(Account a, String base, JsonObject q) {
        LocalDate begin = LocalDate.parse(need(q, "begin_time"));
        LocalDate end = LocalDate.parse(need(q, "end_time"));
        String cid = q.has("cid") && !q.get("cid").isJsonNull() ? text(q, "cid") : "";
        int status = number(q, "status");
        int fever = number(q, "temperature_status");
        String name = q.has("person_name") && !q.get("person_name").isJsonNull() ? text(q, "person_name") : "";
        List<JsonObject> match = new ArrayList<>();
        for (Map.Entry<String, Rule> rule : a.rules.entrySet()) {
            if (!cid.isEmpty() && !cid.equals(rule.getKey())) {
                continue;
            }
            for (String id : attendants(a, rule.getKey())) {
                for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
                    Day day = day(a, rule.getKey(), rule.getValue(), id, d);
                    for (Event e : day == null ? new ArrayList<Event>() : day.records) {
                        JsonObject o = record(a, base, e, status(day, e));
                        if ((status == -1 || status == o.get("status").getAsInt())
                                && (fever == -1 || fever == o.get("temperature_status").getAsInt()) && e.name.contains(name)) {
                            match.add(o);
                        }
                    }
                }
            }
        }
        match.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        int offset = Integer.parseInt(need(q, "offset"));
        JsonArray datas = new JsonArray();
        for (int i = offset; i < match.size() && datas.size() < number(q, "limit"); i++) {
            datas.add(match.get(i));
        }
        JsonObject reply = code(OK);
        reply.addProperty("count", match.size());
        reply.add("datas", datas);
        return reply;
    }

    // ------------------------------------------------ door

    /**
     * ListAccessControlMsg (cid, begin_time and end_time "yyyy-MM-dd" or "" for all days, person_name part of the
     * name, offset: the time to go on before, 0 from the newest, limit): who opened the door, newest first.
     */
    private JsonObject doorList(Account a, String base, JsonObject q) {
        String cid = need(q, "cid");
        String begin = need(q, "begin_time");
        String end = need(q, "end_time");
        String name = q.has("person_name") ? text(q, "person_name") : "";
        List<Event> match = new ArrayList<>();
        for (Event e : a.doors) {
            LocalDate d = local(e, ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochSecond(e.time))).toLocalDate();
            if (e.cid.equals(cid) && e.name.contains(name) && (begin.isEmpty() || !d.isBefore(LocalDate.parse(begin)))
                    && (end.isEmpty() || !d.isAfter(LocalDate.parse(end)))) {
                match.add(e);
            }
        }
        return doorPage(a, base, match, q);
    }

    /** ListPersonAccessControlMsg (cid, person_id, offset, limit): one person's door openings and who they are. */
    private JsonObject personDoorList(Account a, String base, JsonObject q) {
        String cid = need(q, "cid");
        Person p = a.persons.get(need(q, "person_id"));
        if (p == null) {
            return code(PARAMS);
        }
        List<Event> match = new ArrayList<>();
        for (Event e : a.doors) {
            if (e.cid.equals(cid) && e.person.equals(p.id)) {
                match.add(e);
            }
        }
        JsonObject reply = doorPage(a, base, match, q);
        JsonObject info = new JsonObject();
        info.addProperty("person_id", p.id);
        info.addProperty("person_name", p.name);
        info.addProperty("person_type", p.type);
        info.addProperty("register_url", faceUrl(base, p));
        info.addProperty("alias", p.name);
        reply.add("person_info", info);
        return reply;
    }

    private JsonObject doorPage(Account a, String base, List<Event> match, JsonObject q) {
        long before = Long.parseLong(need(q, "offset"));
        match.sort((x, y) -> Long.compare(y.time, x.time));
        JsonArray datas = new JsonArray();
        for (Event e : match) {
            if ((before == 0 || e.time < before) && datas.size() < number(q, "limit")) {
                Person p = a.persons.get(e.person);
                JsonObject o = new JsonObject();
                o.addProperty("person_id", e.person);
                o.addProperty("person_name", e.name);
                o.addProperty("person_type", p == null ? 0 : p.type);
                o.addProperty("face_url", faceUrl(base, p));
                o.addProperty("cid", e.cid);
                o.addProperty("time", e.time);
                datas.add(o);
            }
        }
        JsonObject reply = code(OK);
        reply.addProperty("count", match.size());
        reply.add("datas", datas);
        return reply;
    }

    // ------------------------------------------------ visitor statistics (/aiservice)

    /** The request's cid, one of the account's AI devices. */
    private static String device(Account a, JsonObject q) {
        String cid = need(q, "cid");
        if (!a.devices.containsKey(cid)) {
            throw new IllegalArgumentException("no AI device " + cid);
        }
        return cid;
    }

    /** GetVisitorCountByCid: {total, vip_total, data: [{time, sub_total}...]}, the sightings per interval from begin. */
    private JsonObject visitorCount(Account a, String cid, long begin, long end, int interval) {
        JsonArray data = new JsonArray();
        int total = 0;
        int registered = 0;
        for (long from = begin; from < end; from += interval) {
            int sub = 0;
            for (Visit v : sightings(a, cid, from, Math.min(from + interval, end)).values()) {
                sub++;
                registered += a.persons.containsKey(v.person) ? 1 : 0;
            }
            total += sub;
            JsonObject bucket = new JsonObject();
            bucket.addProperty("time", from);
            bucket.addProperty("sub_total", sub);
            data.add(bucket);
        }
        JsonObject reply = code(OK);
        reply.addProperty("total", total);
        reply.addProperty("vip_total", registered);
        reply.add("data", data);
        return reply;
    }

    /** GetVisitorDistributionByCid: {sex_count: {male, female}, age_count: [{age, number}...]} of the sightings. */
    private JsonObject distribution(Account a, String cid, long begin, long end) {
        JsonObject sex = new JsonObject();
        sex.addProperty("male", 0);
        sex.addProperty("female", 0);
        Map<Integer, Integer> ages = new LinkedHashMap<>();
        for (Visit v : sightings(a, cid, begin, end).values()) {
            Object[] who = who(a, v);
            if (sex.has((String) who[0])) {
                sex.addProperty((String) who[0], sex.get((String) who[0]).getAsInt() + 1);
            }
            ages.merge((Integer) who[1], 1, Integer::sum);
        }
        JsonArray ageCount = new JsonArray();
        for (Map.Entry<Integer, Integer> e : ages.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("age", e.getKey());
            o.addProperty("number", e.getValue());
            ageCount.add(o);
        }
        JsonObject reply = code(OK);
        reply.add("sex_count", sex);
        reply.add("age_count", ageCount);
        return reply;
    }

    /**
     * ListVipOrderByVisitNumber: {data: [{oss_type, face_url, person_name, age, sex, last_visit_time, visit_number}...]},
     * the registered persons seen, most sightings first.
     */
    private JsonObject vipOrder(Account a, String base, String cid, long begin, long end, int limit, int offset) {
        Map<String, long[]> seen = new LinkedHashMap<>();
        for (Map.Entry<Long, Visit> e : sightings(a, cid, begin, end).entrySet()) {
            if (a.persons.containsKey(e.getValue().person)) {
                long[] n = seen.computeIfAbsent(e.getValue().person, k -> new long[2]);
                n[0]++;
                n[1] = Math.max(n[1], e.getKey());
            }
        }
        List<String> order = new ArrayList<>(seen.keySet());
        order.sort((x, y) -> seen.get(x)[0] != seen.get(y)[0] ? Long.compare(seen.get(y)[0], seen.get(x)[0])
                : Long.compare(seen.get(y)[1], seen.get(x)[1]));
        JsonArray data = new JsonArray();
        for (String id : order.subList(Math.min(offset, order.size()), Math.min(offset + limit, order.size()))) {
            Person p = a.persons.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("oss_type", -1);
            o.addProperty("face_url", faceUrl(base, p));
            o.addProperty("person_name", p.name);
            o.addProperty("age", String.valueOf(p.age));
            o.addProperty("sex", p.sex);
            o.addProperty("last_visit_time", String.valueOf(seen.get(id)[1]));
            o.addProperty("visit_number", String.valueOf(seen.get(id)[0]));
            data.add(o);
        }
        JsonObject reply = code(OK);
        reply.add("data", data);
        return reply;
    }

    /** The start of a ranking's range ending at end: type 1 the 24 hours before, 2 or 3 the midnight 6 or 29 days before. */
    private static long begin(int type, long end) {
        if (type == 1) {
            return end - 24 * 3600;
        }
        LocalDate day = LocalDateTime.ofEpochSecond(end, 0, ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochSecond(end)))
                .toLocalDate().minusDays(type == 2 ? 6 : 29);
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The device's sightings (still stored) in [from, to) s, by their time (s), newest first. */
    private Map<Long, Visit> sightings(Account a, String cid, long from, long to) {
        Map<Long, Visit> result = new LinkedHashMap<>();
        for (long version : sightings(cid)) {
            if (version / 1000 >= from && version / 1000 < to) {
                result.put(version / 1000, visit(a, cid, version));
            }
        }
        return result;
    }

    /** A sighting's sex and age: the person's, or the stranger's face's. */
    private static Object[] who(Account a, Visit v) {
        Person p = a.persons.get(v.person);
        Face f = a.faces.getOrDefault(v.face, new Face());
        return p != null ? new Object[]{p.sex, p.age} : new Object[]{f.sex, f.age};
    }

    // ---------------------------------------------------------------- pictures

    /**
     * "person/ID.png" or "visit/CID/VERSION.png": a seeded picture drawn, a registered person's the uploaded one.
     */
    private byte[] picture(String name) throws IOException {
        String[] parts = name.replace(".png", "").split("/");
        for (Account a : accounts.values()) {
            if (parts[0].equals("person") && a.persons.containsKey(parts[1])) {
                Person p = a.persons.get(parts[1]);
                return face(p);
            }
            if (parts[0].equals("visit") && parts.length == 3) {
                Visit v = a.visits.getOrDefault(parts[1], new HashMap<>()).get(Long.parseLong(parts[2]));
                Person p = v == null ? null : a.persons.get(v.person);
                if (p != null) {
                    return face(p);
                }
                if (v != null) {
                    return draw(a.faces.getOrDefault(v.face, new Face()).picture);
                }
            }
        }
        return null;
    }

    /** The person's picture: drawn for a seeded one, the uploaded one (its storage key without the "/") for others. */
    private byte[] face(Person p) throws IOException {
        return p.image.isEmpty() ? draw(p.picture) : objects.apply(p.image.replaceFirst("^/", ""));
    }

    /** An uploaded picture with nothing in it (every pixel the same), where no face can be found. */
    private static boolean plain(byte[] picture) {
        BufferedImage image;
        try {
            image = picture == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(picture));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return false;
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != image.getRGB(0, 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A face of the colour "#rrggbb" on a light ground, or for anything else the plain ground. */
    private static byte[] draw(String spec) throws IOException {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE6E6E6));
        g.fillRect(0, 0, 160, 160);
        if (spec.startsWith("#")) {
            g.setColor(Color.decode(spec));
            g.fillOval(40, 20, 80, 110);
            g.setColor(new Color(0x303030));
            g.fillOval(58, 60, 12, 10);
            g.fillOval(90, 60, 12, 10);
            g.fillRect(66, 102, 28, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** A reply with no msg: the app shows its own text for the code. */
    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("request_id", Long.toHexString(System.nanoTime()));
        return o;
    }

    private static String need(JsonObject q, String key) {
        if (!q.has(key) || q.get(key).isJsonNull()) {
            throw new IllegalArgumentException("no " + key);
        }
        return q.get(key).getAsString();
    }

    private static int number(JsonObject q, String key) {
        return Integer.parseInt(need(q, key));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static ArrayValue unpack(byte[] bytes) throws IOException {
        return MSGPACK.createBufferUnpacker(bytes).readValue().asArrayValue();
    }
}
