/*
 * Decodes the unbind reply. The unbound cid sits at index 4, right after ret, because this header
 * has no seq.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Device unbound from the account (request 1018): [1019, caller, callee, ret, cid].
 */
@Message
public class MsgUnbindCidRsp extends RspMsgHeader {
    @Index(4)
    public String cid;
}
