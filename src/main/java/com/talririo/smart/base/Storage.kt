package com.talririo.smart.base

import android.content.Context
import android.content.SharedPreferences

import com.talririo.smart.base.utils.AppContext

/**
 * Settings of this module. "HOST" and "PORT" here point RetrofitCore at another server; while they
 * are not set, it uses the OEM address (the login server's IP, port 8082).
 */
val storage: SharedPreferences?
    get() = AppContext.context.getSharedPreferences("smart_storage", Context.MODE_PRIVATE)
