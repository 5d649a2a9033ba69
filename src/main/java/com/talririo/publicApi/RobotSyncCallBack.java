/*
 * Receives pushed sync data as a message id and raw bytes.
 */
package com.talririo.publicApi;

/**
 * 设备 dp 同步消息的监听
 */
public interface RobotSyncCallBack {

    void onSyncData(int msgId, byte[] data);
}
