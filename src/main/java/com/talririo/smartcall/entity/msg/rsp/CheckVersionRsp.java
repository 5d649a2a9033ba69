/*
 * Decodes the single-package firmware reply. Body fields start at index 4 because this header
 * carries no seq, and their order must match the wire array exactly.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Single-package firmware check of a device (request 3204):
 * [3205, caller = device cid, callee, ret, version, url, md5, fileSize, upgrade_type, content].
 * DeviceUpgradeManager turns it into a CheckCidVersionRsp with one package.
 */
@Message
public class CheckVersionRsp extends RspMsgHeader {
    @Index(4)
    public String version;
    @Index(5)
    public String url;
    @Index(6)
    public String md5;
    @Index(7)
    public long fileSize;
    @Index(8)
    public int upgrade_type;
    @Index(9)
    public String content;
}
