/*
 * Declared nullable so callers write logger?.debug, though it is always set.
 */
package com.talririo.smart.base

import android.util.Log

/**
 * Debug log of this module (logcat, tag "smart").
 */
val logger: Logger? = Logger("smart")

class Logger(private val tag: String) {
    fun debug(msg: String) {
        Log.d(tag, msg)
    }
}
