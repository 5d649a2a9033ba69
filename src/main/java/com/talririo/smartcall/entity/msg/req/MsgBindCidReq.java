/*
 * Builds the older bind-by-cid request with id 1016; all three constructors fix that id, and the
 * fullest one fills every slot from 3 to 8.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;

/**
 * Binds a device to the account by cid: [1016, caller, callee, cid, is_rebind, timezone, alias, mac, bindCode].
 * bindCode is the random code the device also reports to the server. Request 1016, answered by
 * BindingDevRsp 1017. Serializable so it can be cached and passed in a Bundle.
 */
@Message
public class MsgBindCidReq extends MsgpackMsg.MsgHeader implements Serializable {
    /**
     * A fixed serialVersionUID keeps cached or Bundle-passed copies readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    @Index(3)
    public String cid;
    @Index(4)
    public int is_rebind;
    @Index(5)
    public String timezone;
    @Index(6)
    public String alias;
    @Index(7)
    public String mac;
    @Index(8)
    public String bindCode;

    public MsgBindCidReq() {
        super(1016);
    }

    /**
     * Only cid is set; is_rebind stays 0 and the other strings stay null.
     */
    public MsgBindCidReq(String cid) {
        super(1016);
        this.cid = cid;
    }

    public MsgBindCidReq(String cid, int isRebind, String timezone, String alias, String mac, String bindCode) {
        super(1016);
        this.cid = cid;
        this.is_rebind = isRebind;
        this.timezone = timezone;
        this.alias = alias;
        this.mac = mac;
        this.bindCode = bindCode;
    }

    @Override
    public String toString() {
        // Prints mac and bindCode as well, so log output includes the bind code.
        return "MsgBindCidReq{cid='" + cid + "', is_rebind=" + is_rebind + ", timezone='" + timezone
                + "', alias='" + alias + "', mac='" + mac + "', bindCode='" + bindCode + "'}";
    }
}
