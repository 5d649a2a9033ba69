// Stand-in for the CS2 PPCS DPS push API (com.dps.ppcs_api.DPS_API, a JNI binding of the vendor's
// native library). It hands out a device-push token; no DPS service delivers pushes here.
package com.dps.ppcs_api;

import java.util.UUID;

/**
 * Return codes follow the vendor's: 0 ok, -2 already initialized, -1 not initialized.
 */
public class DPS_API {
    private static volatile boolean initialized;

    public static synchronized int DPS_Initialize(String initString, int port, String key, int flags) {
        if (initialized) return -2;
        initialized = true;
        return 0;
    }

    /**
     * Writes a new 32-character token into buf (NUL-padded); returns 0, or -1 before init or when
     * buf is too small.
     */
    public static int DPS_TokenAcquire(byte[] buf, int size) {
        if (!initialized) return -1;
        byte[] token = UUID.randomUUID().toString().replace("-", "").getBytes();
        if (size < token.length || buf.length < token.length) return -1;
        System.arraycopy(token, 0, buf, 0, token.length);
        for (int i = token.length; i < Math.min(size, buf.length); i++) buf[i] = 0;
        return 0;
    }
}
