/*
 * Builds the delete-by-time request: id 16610, a nano-clock seq, then cid, the delete flag and the
 * list of message times.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * Deletes alarm messages of a device by their times: [16610, caller, callee, seq, cid, delete, [time...]].
 * delete 1 removes them. Request 16610, answered by MsgMsgDeleteRsp 16611 (the times removed).
 */
@Message
public class MsgMsgDeleteReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public String cid;
    @Index(5)
    public int delete;
    /**
     * Null until the caller assigns a list; each entry names one message by its time.
     */
    @Index(6)
    public List<Long> timelist;

    public MsgMsgDeleteReq() {
        super(16610);
        seq = Math.abs(System.nanoTime());
    }
}
