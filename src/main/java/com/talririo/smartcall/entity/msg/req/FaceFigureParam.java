/*
 * A plain four-field msgpack array with no message header, packed as the body of a universal
 * message.
 */
package com.talririo.smartcall.entity.msg.req;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Payload of the visitor-list request (UniversalMsg type 25): [cid, beginTime, star, personType].
 * beginTime in seconds (0 = newest), star 1 = starred persons only.
 */
@Message
public class FaceFigureParam {
    @Index(0)
    public String cid;
    @Index(1)
    public long beginTime;
    @Index(2)
    public int star;
    @Index(3)
    public int personType;

    public FaceFigureParam() {
    }

    /**
     * The argument order matches the packed index order 0 to 3.
     */
    public FaceFigureParam(String cid, long beginTime, int star, int personType) {
        this.cid = cid;
        this.beginTime = beginTime;
        this.star = star;
        this.personType = personType;
    }
}
