/*
 * Decodes the delete reply. The cid at index 5 is exposed through CidAware, and timelist at index
 * 6 identifies the deleted messages by their time stamps.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.utils.MsgTypeMap;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * Messages of a device deleted (request 16610): [16611, caller, callee, seq, ret, cid, [time...]].
 * timelist holds the times of the deleted messages.
 */
@Message
public class MsgMsgDeleteRsp extends BignumberRspMsgHeader implements MsgTypeMap.CidAware {
    @Index(5)
    public String cid;
    @Index(6)
    public List<Long> timelist;

    @Override
    public String cid() {
        return cid;
    }
}
