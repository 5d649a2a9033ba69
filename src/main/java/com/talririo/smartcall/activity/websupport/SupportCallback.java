/*
 * Single-method listener that SupportService calls on the main thread with each reply's id, error
 * code and payload.
 */
package com.talririo.smartcall.activity.websupport;

/**
 * Receives the replies of requests made through the WebSupport binder (account deactivation:
 * 16017 send-code reply with the token in data, 16015 deactivation reply).
 */
public interface SupportCallback {
    void onMessageBack(int msgId, int errorCode, String data);
}
