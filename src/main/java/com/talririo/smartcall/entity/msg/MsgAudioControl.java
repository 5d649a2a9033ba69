/*
 * Packs an audio switch request as the header plus two flags, with the device cid in callee. The
 * no-arg form, which also sets id 9, lets the echoed copy be unpacked.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Switches the device's speaker and microphone during live view (9, sent to the device, which
 * echoes it): [9, caller, cid, speaker, mic].
 */
@Message
public class MsgAudioControl extends MsgpackMsg.MsgHeader {
    @Index(3)
    public boolean speaker;
    @Index(4)
    public boolean mic;

    public MsgAudioControl() {
        super(9);
    }

    public MsgAudioControl(String cid, boolean speaker, boolean mic) {
        super(9);
        this.callee = cid;
        this.speaker = speaker;
        this.mic = mic;
    }
}
