/*
 * Decodes the account's region reply. The body starts at index 5, after seq and ret. The strings
 * start empty, so a new instance has no null url or country code. toString only formats the fields
 * for logs.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Region / server address of the account (request 16324):
 * [16325, caller, callee, seq, ret, url, countryCode, modifyTimes].
 * url is the server address for the region ("" keeps the current one), modifyTimes how many
 * region changes the account has made.
 */
@Message
public class MIDClientGetServiceUrlRsp extends BignumberRspMsgHeader {
    @Index(5)
    public String url = "";
    @Index(6)
    public String countryCode = "";
    @Index(7)
    public int modifyTimes;

    @Override
    public String toString() {
        return "MIDClientGetServiceUrlRsp{ret=" + ret + ", url='" + url + "', countryCode='" + countryCode
                + "', modifyTimes=" + modifyTimes + "}";
    }
}
