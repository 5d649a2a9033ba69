/*
 * Adds the old-format device list at index 6 and returns it from getCidDataCompat. Its Gson key,
 * data, is the alternate name MsgSceneDataNew also accepts.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene of the old list format (16205 MsgSeqCidlistRsp.data), devices in data:
 * [scene_id, scene_name, image_id, mode, vid, enable, [device rows]].
 */
@Message
public class MsgSceneDataOld extends MsgSceneData {
    @Index(6)
    public List<MsgCidData> data = new ArrayList<>();

    @Override
    public List<MsgCidData> getCidDataCompat() {
        return data;
    }
}
