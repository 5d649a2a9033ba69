/*
 * Receives a completed reply as a header object plus its raw payload bytes.
 */
package com.talririo.publicApi;

public interface RobotCallback {

    void onCompleted(DP.MHeader header, byte[] data);
}
