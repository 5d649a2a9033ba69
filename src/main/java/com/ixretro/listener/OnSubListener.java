/*
 * Callback a caller implements to learn whether one subscription succeeded.
 */
package com.ixretro.listener;

/**
 * Result of a push subscription of one device DID; ret is the last native return code.
 */
public interface OnSubListener {
    void onSubResult(boolean success, int ret);
}
