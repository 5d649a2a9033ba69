/*
 * Base scene row holding the six fields both list formats share. Each subclass adds its device
 * list at index 6 and overrides getCidDataCompat, so callers need not know which format was
 * unpacked.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;
import java.util.List;

/**
 * One scene: [scene_id, scene_name, image_id, mode, vid, enable, devices].
 * The device list sits in a different field in the two list formats ({@link MsgSceneDataNew},
 * {@link MsgSceneDataOld}); read it through {@link #getCidDataCompat()}. A plain MsgSceneData is a
 * marker row of the UI ("add scene", the search "more" row) and has no devices.
 */
@Message
public class MsgSceneData implements Serializable {
    @Index(0)
    public int scene_id;
    @Index(1)
    public String scene_name = "";
    /**
     * Above 0: use bundled cover number image_id; otherwise the cover comes from the server.
     */
    @Index(2)
    public int image_id;
    /**
     * Scene mode, index into R.array.modes.
     */
    @Index(3)
    public int mode;
    /**
     * Scene version, raised when the cover changes.
     */
    @Index(4)
    public int vid;
    /**
     * 1 = the scene in use.
     */
    @Index(5)
    public int enable;

    public MsgSceneData() {
    }

    /**
     * The devices of the scene, null when it has none.
     */
    public List<MsgCidData> getCidDataCompat() {
        // The base class has no device list and returns null; only the two subclasses return a
        // list.
        return null;
    }

    @Override
    public String toString() {
        // Counts devices through getCidDataCompat, treating null as 0. It prints the runtime class
        // name, so the format shows in the output.
        List<MsgCidData> devs = getCidDataCompat();
        return getClass().getSimpleName() + "{scene_id=" + scene_id + ", scene_name='" + scene_name
                + "', image_id=" + image_id + ", mode=" + mode + ", vid=" + vid + ", enable=" + enable
                + ", devices=" + (devs == null ? 0 : devs.size()) + "}";
    }
}
