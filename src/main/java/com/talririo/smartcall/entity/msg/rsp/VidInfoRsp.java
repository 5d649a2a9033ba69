/*
 * Decodes a bare three-element array rather than a message with a header, so indexes start at 0.
 * The field order must mirror the wire order.
 */
package com.talririo.smartcall.entity.msg.rsp;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Body of the universal reply to type 2 ("0001"): [vid, key, seceret], the app's cloud vid and
 * its key pair, stored per server domain by Oss.
 */
@Message
public class VidInfoRsp {
    @Index(0)
    public String vid;
    @Index(1)
    public String key;
    @Index(2)
    public String seceret;
}
