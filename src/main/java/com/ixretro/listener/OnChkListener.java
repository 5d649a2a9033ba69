/*
 * Callback a caller implements to receive a subscription check's result, as a DID-to-channel map
 * and return code.
 */
package com.ixretro.listener;

import java.util.Map;

/**
 * Result of a subscription check: the DID -> channel pairs the push server holds for this app
 * token (empty when the check failed); ret is the last native return code.
 */
public interface OnChkListener {
    void onChkResult(Map<String, String> subscribed, int ret);
}
