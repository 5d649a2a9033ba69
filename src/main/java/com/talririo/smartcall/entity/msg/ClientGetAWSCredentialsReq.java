/*
 * Builds a credentials request for one region with a fresh sequence number.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.DP;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Asks for temporary cloud-storage credentials of one region: [16306, caller, "", seq, regionType].
 * Request 16306, answered by {@link ClientGetAWSCredentialsRsp} 16307.
 */
@Message
public class ClientGetAWSCredentialsReq extends DP.MHeader {
    @Index(4)
    public int regionType;

    public ClientGetAWSCredentialsReq() {
        // The id and seq are set in the no-argument constructor, so both constructors share them.
        mId = 16306;
        // nanoTime gives each request a different seq, and Math.abs turns a negative reading
        // positive.
        seq = Math.abs(System.nanoTime());
    }

    public ClientGetAWSCredentialsReq(int regionType) {
        this();
        this.regionType = regionType;
    }
}
