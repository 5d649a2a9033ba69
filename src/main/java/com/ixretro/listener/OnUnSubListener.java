/*
 * Callback a caller implements to learn whether one unsubscription succeeded.
 */
package com.ixretro.listener;

/**
 * Result of a push unsubscription of one device DID; ret is the last native return code.
 */
public interface OnUnSubListener {
    void onUnSubResult(boolean success, int ret);
}
