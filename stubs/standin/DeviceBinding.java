// Part of the cloud server stand-in (CloudServer): binding devices to accounts, the QR bind code, device names and the
// account area's change limit. The devices themselves (LanDevice) tell it when they come online.
package standin;

import com.google.gson.JsonObject;

import org.msgpack.type.ArrayValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A device is bound when the account asks for it and the device is online at this server: a bind request (1016) for
 * a device that has not come online yet waits for it. A device bound to another account is refused (ret 8) unless
 * the request binds it again (is_rebind 1). A device that comes online with the random code an account reported for
 * its QR code (16222) is bound to that account (16201). Module cameras (16200) are bound by their serial number.
 */
class DeviceBinding {

    static final int RET_BOUND_BY_OTHER = 8;
    static final int RET_SN_BOUND_BY_OTHER = 204;
    static final int RET_AREA_LIMIT = 196;

    private static final class Online {
        int os;
        String version;
        int net;
        String ssid;
    }

    private static final class Pending {
        final String account;
        final String alias;

        Pending(String account, String alias) {
            this.account = account;
            this.alias = alias;
        }
    }

    private final CloudServer server;
    private final Map<String, Online> online = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    /** QR bind codes reported by the app, with the account that reported them. */
    private final Map<String, String> randoms = new HashMap<>();
    /** Module cameras bound by serial number, with the cid given to them. */
    private final Map<String, String> serials = new HashMap<>();
    private int areaChangeLimit = Integer.MAX_VALUE;

    DeviceBinding(CloudServer server) {
        this.server = server;
    }

    /** The data file's "areaChangeLimit": how often an account may change its area. */
    void load(JsonObject root) {
        areaChangeLimit = CloudServer.num(root, "areaChangeLimit", areaChangeLimit);
    }

    boolean areaChangeRefused(int modifyTimes) {
        return modifyTimes >= areaChangeLimit;
    }

    /** Answers the part's requests (called with the server locked); false for other ids. */
    boolean answer(CloudServer.Client c, int msgId, ArrayValue r) throws IOException {
        String account = server.accountOf(c);
        switch (msgId) {
            case 1016: // MsgBindCidReq [1016, caller, callee, cid, is_rebind, timezone, alias, mac, bindCode]
                bind(c, account, CloudServer.s(r, 3), CloudServer.i(r, 4) == 1, CloudServer.s(r, 6));
                return true;
            case 16200: // ClientBindCidReq [16200, caller, callee, seq, mac, random, rebind, vid, pid, sn]
                bindSerial(c, account, CloudServer.l(r, 3), CloudServer.i(r, 6) == 1, CloudServer.s(r, 7),
                        (int) CloudServer.i(r, 8), CloudServer.s(r, 9));
                return true;
            case 16222: // ReportRandomReq [16222, caller, callee, seq, uuid, random] -> [16223, caller, callee, seq, ret, account]
                randoms.put(CloudServer.s(r, 5), account);
                c.send(CloudServer.pack(16223, "", c.session(), CloudServer.l(r, 3), 0, account));
                return true;
            case 16224: // MIDClientSetCidAliasReq [16224, caller, callee, seq, cid, alias]
                if (account != null && account.equals(server.ownerOf(CloudServer.s(r, 4)))) {
                    server.setAlias(CloudServer.s(r, 4), CloudServer.s(r, 5));
                }
                return true;
            default:
                return false;
        }
    }

    /** 1017 [1017, caller, callee, ret, cid, account]: at once when refused or the device is online, else when it comes online. */
    private void bind(CloudServer.Client c, String account, String cid, boolean rebind, String alias) {
        String owner = server.ownerOf(cid);
        if (owner != null && !owner.equals(account) && !rebind) {
            c.send(CloudServer.pack(1017, "", c.session(), RET_BOUND_BY_OTHER, cid, owner));
            return;
        }
        pending.put(cid, new Pending(account, alias.isEmpty() ? cid : alias));
        if (online.containsKey(cid)) {
            complete(cid);
        }
    }

    private void complete(String cid) {
        Pending p = pending.remove(cid);
        Online d = online.get(cid);
        take(p.account, cid, p.alias, d);
        server.push(p.account, CloudServer.pack(1017, "", "", 0, cid, p.account));
    }

    /** The device goes to the account (from any other), with its state as it came online. */
    private void take(String account, String cid, String alias, Online d) {
        String owner = server.ownerOf(cid);
        if (owner != null && !owner.equals(account)) {
            server.removeDevice(owner, cid);
        }
        server.addDevice(account, cid, alias, d.os, "", d.version, d.net, d.ssid);
    }

    /**
     * 16201 [16201, caller, callee, seq, ret, cid, account, vid, sn]; the camera gets a cid of its product id (pid)
     * followed by a running number, 12 digits in all.
     */
    private void bindSerial(CloudServer.Client c, String account, long seq, boolean rebind, String vid, int pid, String sn) {
        String cid = serials.get(sn);
        String owner = cid == null ? null : server.ownerOf(cid);
        if (owner != null && !owner.equals(account) && !rebind) {
            c.send(CloudServer.pack(16201, cid, c.session(), seq, RET_SN_BOUND_BY_OTHER, cid, owner, vid, sn));
            return;
        }
        if (cid == null) {
            String prefix = String.valueOf(pid);
            cid = prefix + String.format("%0" + (12 - prefix.length()) + "d", serials.size() + 1);
            serials.put(sn, cid);
        }
        if (owner != null && !owner.equals(account)) {
            server.removeDevice(owner, cid);
        }
        server.addDevice(account, cid, cid, pid, sn, "", 1, "");
        c.send(CloudServer.pack(16201, cid, c.session(), seq, 0, cid, account, vid, sn));
    }

    /**
     * A device logged in to this server (LanDevice, once it is on a network and was told this server): a bind
     * waiting for it, or the QR code it read (random, null when none), binds it; a bound device is online again.
     */
    void deviceOnline(String cid, int os, String version, int net, String ssid, String random) {
        synchronized (server) {
            Online d = new Online();
            d.os = os;
            d.version = version;
            d.net = net;
            d.ssid = ssid;
            online.put(cid, d);
            String account = random == null ? null : randoms.remove(random);
            if (account != null) {
                take(account, cid, cid, d);
                server.push(account, CloudServer.pack(16201, cid, "", 0L, 0, cid, account, "", ""));
            } else if (pending.containsKey(cid)) {
                complete(cid);
            } else if (server.ownerOf(cid) != null) {
                server.setNet(cid, net);
            }
        }
    }

    /** The device runs a new firmware: its version DP (207) changes and its owners hear it come online with it (1064). */
    void versionChanged(String cid, String version, int net) {
        synchronized (server) {
            server.reportDp(cid, 207, CloudServer.packValue(version));
            server.setNet(cid, net);
        }
    }
}
