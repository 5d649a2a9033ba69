/*
 * Decodes the device's format result. This header has no seq or ret, so sdcard and err follow
 * directly from index 3.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Result of formatting a device's SD card (request 118, MsgCidSdcardFormat), sent by the device:
 * [119, caller = device cid, callee, sdcard, err]. sdcard 1 = card present, err 0 = card fine.
 */
@Message
public class MsgCidSdcardFormatRsp extends MsgpackMsg.MsgHeader {
    @Index(3)
    public int sdcard;
    @Index(4)
    public int err;
}
