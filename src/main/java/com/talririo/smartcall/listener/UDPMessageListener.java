/*
 * One callback for each packet type that ClientUDP decodes. Each packet arrives already typed, and
 * an implementer must provide all five methods, including those for types it ignores.
 */
package com.talririo.smartcall.listener;

import com.talririo.smartcall.engine.ClientUDP;

/**
 * Receives the decoded LAN (UDP) packets of the device protocol from ClientUDP.
 */
public interface UDPMessageListener {

    void JfgMsgPong(ClientUDP.JFG_PONG pong);

    void JfgMsgFPong(ClientUDP.JFG_F_PONG fPong);

    void JfgMsgFAck(ClientUDP.JFG_F_ACK ack);

    void JfgMsgBellPress(ClientUDP.JFG_DOORBELL_PRESS press);

    void JfgMsgSetWifiRsp(ClientUDP.JFG_RESPONSE response);
}
