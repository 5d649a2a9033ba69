/*
 * Decodes the firmware-check reply together with its list of downloadable packages. Indexes 5 to 7
 * continue after the header's seq and ret, and each package decodes into VersionPkg as a nested
 * array. Both toString methods only format fields for logs; the outer one prints pkgs through the
 * inner one.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.List;

/**
 * Firmware available for a device (request 16220):
 * [16221, caller = device cid, callee, seq, ret, version, content, [[tag, version, url, md5, fileSize]...]].
 * DeviceUpgradeManager keeps it per device cid and stores it as JSON.
 */
@Message
public class CheckCidVersionRsp extends BignumberRspMsgHeader {
    @Index(5)
    public String version;
    /** release notes */
    @Index(6)
    public String content;
    @Index(7)
    public List<VersionPkg> pkgs;

    /**
     * One firmware file; tag tells the packages of one version apart (upgrade type).
     */
    @Message
    public static class VersionPkg {
        /**
         * Indexes here start again at 0 because each package is its own array and does not
         * continue the header.
         */
        @Index(0)
        public int tag;
        @Index(1)
        public String version;
        @Index(2)
        public String url;
        @Index(3)
        public String md5;
        @Index(4)
        public long fileSize;

        @Override
        public String toString() {
            return "VersionPkg{tag=" + tag + ", version='" + version + "', url='" + url + "', md5='" + md5
                    + "', fileSize=" + fileSize + "}";
        }
    }

    @Override
    public String toString() {
        return "CheckCidVersionRsp{caller='" + caller + "', callee='" + callee + "', ret=" + ret
                + ", version='" + version + "', content='" + content + "', pkgs=" + pkgs + "}";
    }
}
