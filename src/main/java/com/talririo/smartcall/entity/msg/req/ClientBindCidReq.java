/*
 * Builds the newer bind request on the DP.MHeader layout, whose seq holds slot 3, so its own
 * fields start at index 4. The no-arg constructor sets id 16200 and a nano-clock seq; the full
 * constructor chains to it and then fills mac, bind code, rebind flag, vendor id, product id and
 * serial.
 */
package com.talririo.smartcall.entity.msg.req;

import com.talririo.publicApi.DP;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;

/**
 * Binds a device by its mac, serial and product id:
 * [16200, caller, callee, seq, mac, random, rebind, vid, pid, sn].
 * callee is the device cid when known; random is the bind code the device also reports.
 * Request 16200, answered by BindingDevNewRsp 16201. Serializable so it can be cached.
 */
@Message
public class ClientBindCidReq extends DP.MHeader implements Serializable {
    /**
     * A fixed serialVersionUID keeps cached serialized copies readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    @Index(4)
    public String mac;
    @Index(5)
    public String random;
    @Index(6)
    public int rebind;
    @Index(7)
    public String vid;
    @Index(8)
    public int pid;
    @Index(9)
    public String sn;

    public ClientBindCidReq() {
        mId = 16200;
        seq = Math.abs(System.nanoTime());
    }

    /**
     * this() runs first, so id and seq are in place before the six fields; callee is not set here
     * and must be filled separately when the cid is known.
     */
    public ClientBindCidReq(String mac, String random, int rebind, String vid, int pid, String sn) {
        this();
        this.mac = mac;
        this.random = random;
        this.rebind = rebind;
        this.vid = vid;
        this.pid = pid;
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Prints random and sn as well, so log output includes the bind code.
        return "ClientBindCidReq{callee='" + callee + "', seq=" + seq + ", mac='" + mac + "', random='" + random
                + "', rebind=" + rebind + ", vid='" + vid + "', pid=" + pid + ", sn='" + sn + "'}";
    }
}
