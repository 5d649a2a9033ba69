/*
 * Decodes the rename reply. alias follows ret at index 4 because the seq-less header ends one slot
 * earlier.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Device renamed (request 1020): [1021, caller, callee, ret, alias], alias is the name now set.
 */
@Message
public class MsgSetCidAliasRsp extends RspMsgHeader {
    @Index(4)
    public String alias;
}
