/*
 * Plain msgpack array body for a face or person delete request, not a header subclass.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Body of UniversalMsg type 18, deletes a face or person on an AI device:
 * [cid, type, personId, operation]. The answer body is an int code, 0 = done.
 */
@Message
public class DeleteFaceReq {
    @Index(0)
    public String cid;
    @Index(1)
    public int type;
    @Index(2)
    public String personId;
    @Index(3)
    public int operation;

    /**
     * msgpack needs this empty constructor to unpack.
     */
    public DeleteFaceReq() {
    }

    /**
     * The arguments map to indexes 0 to 3 in order.
     */
    public DeleteFaceReq(String cid, int type, String personId, int operation) {
        this.cid = cid;
        this.type = type;
        this.personId = personId;
        this.operation = operation;
    }
}
