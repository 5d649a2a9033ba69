/*
 * msgpack reply holding one region's temporary credentials and their expiry.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Temporary cloud-storage credentials of one region (16307):
 * [16307, caller, callee, seq, ret, regionType, accessKeyId, secretAccessKey, sessionToken, expiration].
 * expiration is the end of validity in epoch seconds.
 */
@Message
public class ClientGetAWSCredentialsRsp extends BignumberRspMsgHeader {
    @Index(5)
    public int regionType;
    /**
     * The strings start empty, so a reply object built locally has no nulls.
     */
    @Index(6)
    public String accessKeyId = "";
    @Index(7)
    public String secretAccessKey = "";
    @Index(8)
    public String sessionToken = "";
    /**
     * Compare with the current time in seconds, not with System.currentTimeMillis directly.
     */
    @Index(9)
    public long expiration;
}
