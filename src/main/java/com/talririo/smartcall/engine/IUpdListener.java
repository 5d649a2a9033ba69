/*
 * Callback through which ClientUDP hands each received ping reply and its decoded header to a
 * listener.
 */
package com.talririo.smartcall.engine;

/**
 * Receives the raw ping replies (pong and the binding steps' replies) that ClientUDP reads from
 * the LAN, with their decoded packet header.
 */
public interface IUpdListener {

    void onPong(ClientUDP.JFGCFG_HEADER header, byte[] data);
}
