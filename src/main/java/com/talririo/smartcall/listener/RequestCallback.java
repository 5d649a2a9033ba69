/*
 * Single entry point for all session messages. An implementation must check msgType before casting
 * data, because the type of data depends on it.
 */
package com.talririo.smartcall.listener;

/**
 * Observer of the cloud session's messages (registered with CallbackManager / MyService).
 * msgType is a CallMessageCallBack.MSG_TO_UI ordinal: for MSGPACK_MESSAGE (4) data is the decoded
 * MsgpackMsg.MsgHeader, for the other (report) types it is the raw byte[] of the report.
 */
public interface RequestCallback {

    void handleMsg(int msgType, Object data);
}
