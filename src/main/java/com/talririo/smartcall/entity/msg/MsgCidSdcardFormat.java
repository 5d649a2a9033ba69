/*
 * Builds the format request. Its only payload is the device cid in callee, and the no-arg form
 * lets the same type be unpacked.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Message;

/**
 * Formats the SD card of a device: [118, caller, cid].
 * Request 118, answered by MsgCidSdcardFormatRsp 119 (caller = cid, sdcard, err).
 */
@Message
public class MsgCidSdcardFormat extends MsgpackMsg.MsgHeader {

    public MsgCidSdcardFormat() {
        super(118);
    }

    public MsgCidSdcardFormat(String cid) {
        super(118);
        this.callee = cid;
    }
}
