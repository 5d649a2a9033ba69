// Stand-in for the CS2 PPCS DPS push API (com.dps.ppcs_api.DPS_API, a JNI binding of the vendor's
// native library). It hands out a device-push token, and deliverPush plays the part of the DPS
// service delivering a push: the app gets it as the broadcast ACTION_PUSH with extra "payload",
// as the real SDK's listener does (the app's DPSPushReceiver is registered for that action).
package com.dps.ppcs_api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Return codes follow the vendor's: 0 ok, -2 already initialized, -1 not initialized.
 */
public class DPS_API {
    /** Broadcast action under which a DPS push reaches the app. */
    public static final String ACTION_PUSH = "com.dps.ppcs_api.action.PUSH";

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

    /**
     * Delivers a DPS push: payload is the JSON the device sends ({"id","mode","ts","recid"}).
     */
    public static void deliverPush(Context context, String payload) {
        Intent intent = new Intent(ACTION_PUSH)
                .setPackage(context.getPackageName())
                .putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
