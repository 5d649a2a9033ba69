/*
 * Carries a device's SD card capacity and usage as two long KB counts after the header; toString
 * labels the caller as cid for logging.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * SD card usage of a device (1067, answer to RequestMessage.getDeviceInfo), caller = device cid:
 * [1067, cid, callee, storage, used], sizes in KB (Utils.getGBUnit() KB make one GB).
 */
@Message
public class MsgStatusSdcardToClient extends MsgpackMsg.MsgHeader {
    @Index(3)
    public long storage;
    /**
     * Same KB unit as storage, so free space is storage - used, e.g. 2000 - 500 = 1500 KB.
     */
    @Index(4)
    public long used;

    @Override
    public String toString() {
        return "MsgStatusSdcardToClient{cid='" + caller + "', storage=" + storage + ", used=" + used + "}";
    }
}
