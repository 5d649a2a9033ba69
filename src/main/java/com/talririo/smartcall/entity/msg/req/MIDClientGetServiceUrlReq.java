/*
 * Builds the region query-or-set with id 16324 and a nano-clock seq; the caller fills account,
 * hashed password, country code and flag afterward.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Queries (flag 0) or sets (flag 1) the account's region:
 * [16324, caller, callee, seq, account, password, countryCode, flag].
 * password is the MD5 as lower-case hex. Request 16324, answered by MIDClientGetServiceUrlRsp 16325.
 */
@Message
public class MIDClientGetServiceUrlReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String account;
    @Index(5)
    public String password;
    @Index(6)
    public String countryCode;
    /**
     * Stays 0, a plain query, unless the caller sets it to 1.
     */
    @Index(7)
    public int flag;

    public MIDClientGetServiceUrlReq() {
        super(16324);
        seq = Math.abs(System.nanoTime());
    }
}
