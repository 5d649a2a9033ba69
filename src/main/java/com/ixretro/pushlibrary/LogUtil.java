/*
 * Thin wrapper over android.util.Log: LOGI writes at info level, and LOGE picks warning or error
 * level from its flag, both under the tag given.
 */
package com.ixretro.pushlibrary;

import android.util.Log;

/**
 * Log lines of the TOCO push client under the caller's tag.
 */
public class LogUtil {

    public static void LOGI(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * important = false marks an expected failure (e.g. "already initialized"), logged as a
     * warning; true logs an error.
     */
    public static void LOGE(String tag, String msg, boolean important) {
        if (important) {
            Log.e(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }
}
