/*
 * Builds a firmware-package query on the DP.MHeader layout, setting mId and seq directly instead
 * of through a super constructor.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.DP;

import org.msgpack.annotation.Message;

/**
 * Asks for the firmware packages of a device: [16220, caller, cid, seq] (the cid is the callee).
 * Request 16220, answered by CheckCidVersionRsp 16221 with the device cid as caller.
 */
@Message
public class CheckCidVersionReq extends DP.MHeader {

    public CheckCidVersionReq() {
        mId = 16220;
        seq = Math.abs(System.nanoTime());
    }

    public CheckCidVersionReq(String cid) {
        this();
        // The cid goes into callee; no separate cid field is packed.
        callee = cid;
    }
}
