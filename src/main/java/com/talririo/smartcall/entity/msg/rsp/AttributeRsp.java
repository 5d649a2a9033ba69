/*
 * Carries the server's reply about the attribute table: its version, its download location, an MD5
 * digest, and which of the two requests it answers, on top of the shared response header.
 * AttributeCheckTask compares the version, checks the digest and reloads the table from this data.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class AttributeRsp extends BignumberRspMsgHeader {
    /**
     * 属性表版本号
     */
    @Index(5)
    public String versionAttr;
    /**
     * 属性表下载地址
     */
    @Index(6)
    public String urlAttr;
    /**
     * md5
     */
    @Index(7)
    public String md5;
    /**
     * 用来区分。
     * 0:属性表首次下载的地址
     * 1:属性表版本号匹配不正确后获得的地址
     */
    @Index(8)
    public int type;

    @Override
    public String toString() {
        return "AttributeRsp{" +
                "versionAttr='" + versionAttr + '\'' +
                ", urlAttr='" + urlAttr + '\'' +
                ", md5='" + md5 + '\'' +
                ", type=" + type +
                ", seq=" + seq +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                ", msgId=" + msgId +
                ", caller='" + caller + '\'' +
                ", callee='" + callee + '\'' +
                '}';
    }
}
