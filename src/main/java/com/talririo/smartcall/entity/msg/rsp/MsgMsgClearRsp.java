/*
 * Decodes the clear-all reply and returns the device cid through MsgTypeMap.CidAware. Code that
 * works with CidAware can therefore get the device without knowing this class.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.utils.MsgTypeMap;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * All messages of a device cleared (request 16604): [16605, caller, callee, seq, ret, cid].
 */
@Message
public class MsgMsgClearRsp extends BignumberRspMsgHeader implements MsgTypeMap.CidAware {
    @Index(5)
    public String cid;

    @Override
    public String cid() {
        return cid;
    }
}
