/*
 * Decodes a device's SD card insert state and card error code, two ints in slots 3 and 4.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * SD card state of a device (114), caller = device cid: [114, cid, callee, sdcard, err].
 * sdcard 1 = inserted, err = card error code.
 */
@Message
public class MsgSyncSdcard extends MsgpackMsg.MsgHeader {
    @Index(3)
    public int sdcard;
    /**
     * Read together with sdcard; both default to 0 on a fresh instance.
     */
    @Index(4)
    public int err;
}
