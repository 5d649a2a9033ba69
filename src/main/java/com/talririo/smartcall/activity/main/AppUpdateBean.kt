/*
 * Holds a result code, message, version string and two boolean flags.
 */
package com.talririo.smartcall.activity.main

data class AppUpdateBean(
    val code: Int,
    val msg: String,
    var version: String,
    var box: Boolean,
    var must: Boolean
)
