/*
 * Narrows the session's message stream to one msg id and passes matching messages to a subclass.
 * It must be registered with CallbackManager to receive anything. It removes itself once the
 * subclass reports that it is done.
 */
package com.talririo.smartcall.listener;

import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.engine.CallbackManager;

/**
 * Waits for the decoded messages of one msg id and hands each to msgResult; once msgResult
 * returns true the listener unregisters itself.
 *
 * @param <T> the message class the id decodes to
 */
public abstract class PaserMsgbyIdLIstener<T> implements RequestCallback {

    private final int msgId;

    public PaserMsgbyIdLIstener(int msgId) {
        this.msgId = msgId;
    }

    /**
     * @return true when no more messages of this id are wanted
     */
    public abstract boolean msgResult(T msg);

    @SuppressWarnings("unchecked")
    @Override
    public void handleMsg(int msgType, Object data) {
        // Three checks run in order: a msgpack message type, a decoded header, and the wanted id.
        // Anything else, including report types that carry raw bytes, is ignored.
        if (msgType != CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal()
                || !(data instanceof MsgpackMsg.MsgHeader)
                || ((MsgpackMsg.MsgHeader) data).msgId != msgId) {
            return;
        }
        // The id decides the class (MsgTypeMap), so a message of this id is a T.
        if (msgResult((T) data)) {
            // A false result keeps the listener registered, so later messages with the same id
            // still reach msgResult.
            CallbackManager.getInstance().delObserver(this);
        }
    }
}
