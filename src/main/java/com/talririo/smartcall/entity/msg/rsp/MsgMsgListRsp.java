/*
 * Decodes one page of messages and exposes it through two interfaces: CidAware returns the device
 * and ListAware returns the page. Code that pages through lists can handle it like any other list
 * reply.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.MsgData;
import com.talririo.smartcall.utils.MsgTypeMap;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * One page of a device's message list (request 16602):
 * [16603, caller, callee, seq, ret, cid, [[cid, os, time, push_type, temp, tly, [url...]]...]].
 * MessageProvider feeds list into the holder of cid.
 */
@Message
public class MsgMsgListRsp extends BignumberRspMsgHeader implements MsgTypeMap.CidAware, MsgTypeMap.ListAware {
    @Index(5)
    public String cid;
    @Index(6)
    public List<MsgData> list;

    @Override
    public String cid() {
        return cid;
    }

    /**
     * Returns the raw List type the interface declares; its elements are this page's MsgData
     * entries.
     */
    @Override
    public List list() {
        return list;
    }
}
