/*
 * Carries a server reply about the app version on top of the shared response header fields.
 * Msgpack maps the fields by their @Index values, so these numbers must match the layout the
 * sender uses.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class AppversionRsp extends BignumberRspMsgHeader {
    /** 应用名称ios/android */
    @Index(5)
    public String appName;
    /** 升级版本号 */
    @Index(6)
    public String versionUpgrade;
    /** 操作系统 */
    @Index(7)
    public int os;
    /**
     * Decoded from position 8 as an int, and printed next to os by toString.
     */
    @Index(8)
    public int os2;

    @Override
    public String toString() {
        return "AppversionRsp{" +
                "appName='" + appName + '\'' +
                ", versionUpgrade='" + versionUpgrade + '\'' +
                ", os=" + os +
                ", os2=" + os2 +
                ", seq=" + seq +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                ", msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                '}';
    }
}
