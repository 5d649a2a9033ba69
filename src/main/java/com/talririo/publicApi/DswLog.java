/*
 * Static old-style entry points that forward each message unchanged to SLog's debug, error and
 * info methods.
 */
package com.talririo.publicApi;

import com.lordario.SLog;

/**
 * The old log entry points; they write through SLog.
 */
public class DswLog {

    public static void d(String msg) {
        SLog.d(msg);
    }

    public static void e(String msg) {
        SLog.e(msg);
    }

    public static void i(String msg) {
        SLog.i(msg);
    }
}
