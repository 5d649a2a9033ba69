/*
 * Decodes the scene switch reply. scene_id sits at index 5 because this header carries seq before
 * ret.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Scene switched on (request 16502): [16503, caller, callee, seq, ret, scene_id].
 */
@Message
public class MsgSeqEnableSceneRsp extends BignumberRspMsgHeader {
    @Index(5)
    public int scene_id;
}
