/*
 * Decodes the old-format scene list into MsgSceneDataOld entries at index 6, which follow the vid
 * field at index 5. Both come after the header's seq and ret.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.MsgSceneDataOld;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * The account's scenes with their devices, old list format (request 16204):
 * [16205, caller, callee, seq, ret, vid, [[scene_id, scene_name, image_id, mode, vid, enable, [device...]]...]].
 * vid is the list's modify time.
 */
@Message
public class MsgSeqCidlistRsp extends BignumberRspMsgHeader {
    @Index(5)
    public long vid;
    @Index(6)
    public List<MsgSceneDataOld> data;
}
