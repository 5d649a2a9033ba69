/*
 * msgpack element of the pushed cloud-storage region list, read by index as a three-item array.
 */
package com.talririo.smartcall.entity;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Storage config of one region, an element of ClientPushOSSConfigRsp: [type, bucket, hostname].
 */
@Message
public class ClientPushOSSConfig {
    /**
     * region type
     */
    @Index(0)
    public int type;
    /**
     * Bucket name used in that region.
     */
    @Index(1)
    public String bucket;
    /**
     * storage endpoint
     */
    @Index(2)
    public String hostname;
}
