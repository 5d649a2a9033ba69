package com.talririo.smart.base

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.talririo.publicApi.Constants
import com.talririo.smart.base.utils.AppContext

class OEM {
    private val PREF_NAME = "config_pref"
    private val KEY_IP = "KEY_IP"

    var oem = "smart"
    var host: String
    var port: Int

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so threads racing on the first call share a
         * single instance.
         */
        private val oemDelegate: Lazy<OEM> = lazy { OEM() }

        private val oem: OEM
            get() {
                return oemDelegate.value
            }

        fun getInstance(): OEM {
            return oem
        }
    }

    constructor() {
        // The preference is read once here, so later changes to KEY_IP are not seen by this cached
        // instance.
        host = "http://" + getIP(AppContext.context)
        port = 8082
        Log.i("OEM", "oem host is:$host" + "port is:$port")
    }

    private fun getSharedPre(ctx: Context): SharedPreferences? {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getIP(ctx: Context): String {
        var ip = getSharedPre(ctx)?.getString(KEY_IP, Constants.ADDR)
        return ip!!
    }

}
