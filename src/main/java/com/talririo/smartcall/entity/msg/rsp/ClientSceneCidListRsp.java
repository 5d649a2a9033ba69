/*
 * Decodes the scene list reply. Body indexes start at 5 because the header carries seq. Each scene
 * decodes as MsgSceneDataNew together with its devices.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.MsgSceneDataNew;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * The account's scenes with their devices (request 16218):
 * [16219, caller, callee, seq, ret, time, [[scene_id, scene_name, image_id, mode, vid, enable, [device...]]...]].
 * time is the list's modify time.
 */
@Message
public class ClientSceneCidListRsp extends BignumberRspMsgHeader {
    @Index(5)
    public long time;
    @Index(6)
    public List<MsgSceneDataNew> sceneList;
}
