/*
 * Callback a caller implements to learn whether push init succeeded.
 */
package com.ixretro.listener;

/**
 * Result of TOCOPushFCM/TOCOPushDPS init (PPCS, and DPS token for DPS); ret is the last native return code.
 */
public interface OnInitListener {
    void onInitResult(boolean success, int ret);
}
