/*
 * Builds the older firmware check with id 3204 and no seq field; cid, os and version sit in slots
 * 3 to 5.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for a newer firmware of a device (older devices): [3204, caller, callee, cid, os, version].
 * version is the device's current firmware. Request 3204, answered by CheckVersionRsp 3205
 * with the device cid as caller.
 */
@Message
public class CheckVersionReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String cid;
    @Index(4)
    public int os;
    @Index(5)
    public String version;

    public CheckVersionReq() {
        super(3204);
    }

    /**
     * The parameter order (os, version, cid) differs from the packed order (cid, os, version);
     * each assignment puts a value into its own slot.
     */
    public CheckVersionReq(int os, String version, String cid) {
        super(3204);
        this.os = os;
        this.version = version;
        this.cid = cid;
    }
}
