/*
 * Holds a device's online report: its cid, network type, network name and firmware version in
 * slots 3 to 6, with a toString for logging.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A device came online (1064): [1064, caller, callee, cid, net, name, version].
 * net is the network type, name the network (ssid), version the firmware version.
 */
@Message
public class MsgSyncCidOnline extends MsgpackMsg.MsgHeader {
    /**
     * String fields start as empty strings, so a fresh instance and its toString show "" instead
     * of null.
     */
    @Index(3)
    public String cid = "";
    @Index(4)
    public int net;
    @Index(5)
    public String name = "";
    @Index(6)
    public String version = "";

    @Override
    public String toString() {
        return "MsgSyncCidOnline{cid='" + cid + "', net=" + net + ", name='" + name + "', version='" + version + "'}";
    }
}
