// Stand-in for the cloud server's store of device messages (alarms, face sightings, SD card and share notes): they
// are the history of the devices' message DPs, kept in CloudServer's DP store, seeded from the "messages" object of
// the data file. Part of the CloudServer stand-in.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list of a device's messages and their deletion. Data file: {@code "messages": {cid: {dpId: [[version ms,
 * value]...]}}}, each value the JSON form of the packed DP value (as in "dp").
 */
final class MessageStore {

    /** Messages per answer of a list query (QueryListDp has no limit of its own). */
    static final int PAGE = 15;
    private static final int RET_OK = 0;
    private static final int RET_NOT_YOURS = 1;

    private MessageStore() {
    }

    static void load(CloudServer server, JsonObject root) {
        if (!root.has("messages")) {
            return;
        }
        for (Map.Entry<String, JsonElement> perCid : root.getAsJsonObject("messages").entrySet()) {
            for (Map.Entry<String, JsonElement> e : perCid.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    JsonArray pair = row.getAsJsonArray();
                    server.storeHistory(perCid.getKey(), Integer.parseInt(e.getKey()), pair.get(0).getAsLong(),
                            CloudServer.packValue(CloudServer.json(pair.get(1))));
                }
            }
        }
    }

    /**
     * QueryListDp [20208, caller, cid, seq, time, [id...]] -> [20209, cid, cid, seq, [[id, version, value]...]]: the
     * newest PAGE values of the ids older than time (0 = from the newest), newest first.
     */
    static void queryList(CloudServer server, CloudServer.Client c, ArrayValue r) {
        String cid = CloudServer.s(r, 2);
        List<Integer> ids = new ArrayList<>();
        for (Value id : CloudServer.arr(r, 5)) {
            ids.add((int) id.asIntegerValue().getLong());
        }
        List<Object> page = new ArrayList<>();
        for (Object[] dp : server.dpValues(cid, ids, CloudServer.l(r, 4))) {
            if (page.size() < PAGE) {
                page.add(CloudServer.list(dp));
            }
        }
        c.send(CloudServer.pack(20209, cid, cid, CloudServer.l(r, 3), page));
    }

    /**
     * DeleteDPReq [20204, caller, cid, seq, [[id, version]...]] -> DeleteDPRsp [20205, cid, cid, seq, ret]; version -1
     * deletes every message of the id. ret 1 (nothing deleted) for a device that is not the account's.
     */
    static void delete(CloudServer server, CloudServer.Client c, ArrayValue r) {
        String cid = CloudServer.s(r, 2);
        boolean yours = server.owns(c, cid);
        if (yours) {
            for (Value item : CloudServer.arr(r, 4)) {
                ArrayValue pair = item.asArrayValue();
                server.removeDp(cid, (int) CloudServer.i(pair, 0), CloudServer.l(pair, 1));
            }
        }
        c.send(CloudServer.pack(20205, cid, cid, CloudServer.l(r, 3), yours ? RET_OK : RET_NOT_YOURS));
    }
}
