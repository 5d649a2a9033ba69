/*
 * Adds the current-format device list at index 6 and returns it from getCidDataCompat.
 */
package com.talririo.smartcall.entity.msg;

import com.google.gson.annotations.SerializedName;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene of the current list format (16219 ClientSceneCidListRsp.sceneList), devices in cidList:
 * [scene_id, scene_name, image_id, mode, vid, enable, [device rows]].
 * The saved list (Gson) is read in this format first; an old-format cache's "data" lands in
 * cidList too.
 */
@Message
public class MsgSceneDataNew extends MsgSceneData {
    /**
     * The alternate name lets Gson read a saved key of either cidList or data, while it always
     * writes cidList. msgpack ignores this annotation and goes by index.
     */
    @Index(6)
    @SerializedName(value = "cidList", alternate = {"data"})
    public List<MsgCidData> cidList = new ArrayList<>();

    @Override
    public List<MsgCidData> getCidDataCompat() {
        return cidList;
    }
}
