/*
 * Decodes the old-form scene switch reply. scene_id follows ret at index 4 because this header
 * carries no seq.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Scene switched on (old form, request 1032): [1033, caller, callee, ret, scene_id].
 */
@Message
public class MsgEnableSceneRsp extends RspMsgHeader {
    @Index(4)
    public int scene_id;
}
