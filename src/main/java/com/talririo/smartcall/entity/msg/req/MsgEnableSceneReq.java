/*
 * Builds the scene switch: id 1032, the account and the scene id to enable.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Makes one of the account's scenes the enabled one: [1032, caller, callee, account, scene_id].
 * Request 1032, answered by MsgEnableSceneRsp 1033.
 */
@Message
public class MsgEnableSceneReq extends MsgpackMsg.MsgHeader {
    @Index(3)
    public String account;
    @Index(4)
    public int scene_id;

    public MsgEnableSceneReq() {
        super(1032);
    }

    /**
     * The camel-case parameter sceneId fills the packed field scene_id.
     */
    public MsgEnableSceneReq(String account, int sceneId) {
        super(1032);
        this.account = account;
        this.scene_id = sceneId;
    }
}
