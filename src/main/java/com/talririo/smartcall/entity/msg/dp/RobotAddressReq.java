/*
 * Wraps a single vendor id as a one-element msgpack array, used as a request body.
 */
package com.talririo.smartcall.entity.msg.dp;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Body of UniversalMsg type 15, asks for the cloud-storage server addresses of a vendor id: [vid].
 * The answer body is a {@link RobotAddressV2}.
 */
@Message
public class RobotAddressReq {
    @Index(0)
    public String vid;

    /**
     * Needed by msgpack to create the instance before it fills vid.
     */
    public RobotAddressReq() {
    }

    public RobotAddressReq(String vid) {
        this.vid = vid;
    }
}
