/*
 * Decodes whether the device has a mobile link. isMobile follows ret at index 4 because this
 * header has no seq.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Whether the device has a mobile (SIM) link: [1088, caller = device cid, callee, ret, isMobile];
 * isMobile 1 = yes.
 */
@Message
public class MsgDeviceHasMobileRsp extends RspMsgHeader {
    @Index(4)
    public int isMobile;
}
